/*
 * Tests the sheet that edits the internal config: each switch or text field shows the config's
 * current value and writes every change straight back to the same config object, with no separate
 * save step. show hosts the sheet in a fresh activity and idles the main looper so the fragment's
 * view exists. The dialog is 600 dp wide and opened expanded on a wide screen, and keeps
 * MATCH_PARENT width on a narrow one.
 */
package com.talmelin.core.ui.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.talmelin.core.R;
import com.talmelin.core.config.internal.InternalConfig;
import com.talmelin.core.managers.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FeaturesBottomSheetTest {
    /**
     * The shared config object the sheet reads and writes, so assertions read its fields.
     */
    private final InternalConfig config = ConfigManager.getInstance().getInternalConfig();

    private static FeaturesBottomSheet show() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FeaturesBottomSheet sheet = FeaturesBottomSheet.newInstance();
        sheet.show(host.getSupportFragmentManager(), FeaturesBottomSheet.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    @Test
    @Config(qualifiers = "w800dp-xhdpi")
    public void showsTheInternalConfigAndWritesEachChange() {
        // Set before show so the switch starts checked.
        config.enableNewTOC = true;
        FeaturesBottomSheet sheet = show();
        View view = sheet.getView();
        SwitchMaterial newToc = view.findViewById(R.id.new_toc);
        SwitchMaterial bars = view.findViewById(R.id.newreaderbars);
        TextView margins = view.findViewById(R.id.margins);
        assertTrue(newToc.isChecked());
        assertFalse(bars.isChecked());
        assertEquals("16", margins.getText().toString());

        // Each click or text change is written to the config at once.
        newToc.performClick();
        bars.performClick();
        margins.setText("24");
        assertFalse(config.enableNewTOC);
        assertTrue(config.enableNewReaderBars);
        assertEquals(24, config.readerPadding);

        // wider than 600 dp: 600 dp (2 px each) wide, opened expanded
        assertEquals(1200, sheet.getDialog().getWindow().getAttributes().width);
        View frame = sheet.getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(frame).getState());
    }

    @Test
    public void aNumberFieldStoresZeroForTextThatDoesNotParse() {
        FeaturesBottomSheet sheet = show();
        TextView area = sheet.getView().findViewById(R.id.page_change_area);
        assertEquals("20", area.getText().toString());

        // Empty text does not parse as a number, so 0 is stored.
        area.setText("");
        assertEquals(0, config.pageChangeAreaSize);
        // a narrow screen keeps the sheet's own width
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, sheet.getDialog().getWindow().getAttributes().width);
    }
}
