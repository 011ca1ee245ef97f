/*
 * Shows a bottom sheet of switches and number fields that write straight into the internal config
 * held by ConfigManager. Switches use click listeners, so a switch copies its isChecked state into
 * a config field only when the user taps it. Number fields are parsed on every text change, and
 * any text that does not parse gives 0. onResume caps the sheet width on wide screens and then
 * copies the current config values back into the widgets that onCreateView bound.
 */
package com.talmelin.core.ui.desk;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.talmelin.core.R;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.ui.Utils;

public class FeaturesBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = "FeaturesBottomSheet";
    /**
     * Widget fields are bound in onCreateView and read again in loadSettings, which runs from
     * onResume after the view exists.
     */
    private SwitchMaterial      floatingToolbarSwitch;
    private SwitchMaterial      newReaderBarsSwitch;
    private SwitchMaterial      accessibilityMenuSwitch;
    private SwitchMaterial      newReaderNavSwitch;
    private SwitchMaterial      newTocSwitch;
    private TextView marginsText;
    private TextView pageChangeAreaText;
    private SwitchMaterial      menuItemCopySwitch;
    private SwitchMaterial      menuItemSearchInWebSwitch;
    private SwitchMaterial      onboardHelperSwitch;

    public static FeaturesBottomSheet newInstance() {
        return new FeaturesBottomSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {


        View view = inflater.inflate(R.layout.features_menu, container, false);

        // Relies on the fragment being shown as a dialog; otherwise getDialog returns null and the
        // next call throws.
        Dialog dialog = getDialog();

        // Open the sheet fully expanded
        dialog.setOnShowListener(dialogInterface -> {
            // Runs once the dialog is shown, when the sheet container exists, and moves it
            // straight to the expanded state instead of the collapsed peek height.
            BottomSheetDialog         sheet             = (BottomSheetDialog)              dialogInterface;
            FrameLayout               bottomSheet       = sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            BottomSheetBehavior<View> bottomSheetBehave = BottomSheetBehavior.from((View)bottomSheet);
            bottomSheetBehave.setState(BottomSheetBehavior.STATE_EXPANDED);
        });

        floatingToolbarSwitch     = view.findViewById(R.id.floatingtoolbar);
        // A click listener runs after the switch has toggled, so isChecked is the new state; the
        // programmatic setChecked calls in loadSettings do not trigger it.
        floatingToolbarSwitch.setOnClickListener(v -> ConfigManager.getInstance().getInternalConfig().enableFloatingMenu = floatingToolbarSwitch.isChecked());

        newReaderBarsSwitch       = view.findViewById(R.id.newreaderbars);
        newReaderBarsSwitch.setOnClickListener(v -> ConfigManager.getInstance().getInternalConfig().enableNewReaderBars = newReaderBarsSwitch.isChecked());

        newReaderNavSwitch        = view.findViewById(R.id.newreadernav);
        newReaderNavSwitch.setOnClickListener(v -> ConfigManager.getInstance().getInternalConfig().enableForceTopBarToggable = newReaderNavSwitch.isChecked());

        marginsText               = view.findViewById(R.id.margins);
        marginsText.addTextChangedListener(new TextWatcher() {
            @Override public void     beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Fires on each keystroke and also on setText in loadSettings, e.g. "12" stores 12,
            // while "", "1a" or a number beyond int range store 0.
            @Override public void     onTextChanged(CharSequence s, int start, int before, int count) {
                int  readerPadding;
                try  { readerPadding = Integer.parseInt(s.toString()); } catch (NumberFormatException e) { readerPadding = 0; }
                ConfigManager.getInstance().getInternalConfig().readerPadding = readerPadding;
            }
            @Override public void     afterTextChanged(Editable s) {}
        });

        pageChangeAreaText        = view.findViewById(R.id.page_change_area);
        pageChangeAreaText.addTextChangedListener(new TextWatcher() {

            @Override public void     beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Same parsing as the margins field: empty or non-numeric text stores 0 in
            // pageChangeAreaSize.
            @Override public void     onTextChanged(CharSequence s, int start, int before, int count) {
                int  pageChangeAreaSize;
                try  { pageChangeAreaSize = Integer.parseInt(s.toString()); } catch (NumberFormatException e) { pageChangeAreaSize = 0; }
                ConfigManager.getInstance().getInternalConfig().pageChangeAreaSize = pageChangeAreaSize;
            }
            @Override public void     afterTextChanged(Editable s) {}
        });

        accessibilityMenuSwitch   = view.findViewById(R.id.accessibility_menu);
        accessibilityMenuSwitch.setOnClickListener(v -> ConfigManager.getInstance().getInternalConfig().enableAccessibilityMenu = accessibilityMenuSwitch.isChecked());

        newTocSwitch   = view.findViewById(R.id.new_toc);
        newTocSwitch.setOnClickListener(v -> ConfigManager.getInstance().getInternalConfig().enableNewTOC = newTocSwitch.isChecked());

        onboardHelperSwitch   = view.findViewById(R.id.onboard_helper_reader);
        onboardHelperSwitch.setOnClickListener(v -> ConfigManager.getInstance().getInternalConfig().onBoardHelperAlwaysVisible = onboardHelperSwitch.isChecked());

        menuItemCopySwitch        = view.findViewById(R.id.menuItemCopy);
        menuItemCopySwitch.setOnClickListener(v ->  ConfigManager.getInstance().getInternalConfig().enableFloatingMenuCopy = menuItemCopySwitch.isChecked());

        menuItemSearchInWebSwitch = view.findViewById(R.id.menuItemSearchInWeb);
        menuItemSearchInWebSwitch.setOnClickListener(v ->  ConfigManager.getInstance().getInternalConfig().enableFloatingMenuSearchInWeb = menuItemSearchInWebSwitch.isChecked());

        return view;
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // screenWidthDp is in density-independent pixels, so a device reporting 800 gets a window
        // dpToPx(600) wide and full height, while one reporting 600 or less keeps the default
        // width.
        int    width   = getActivity().getResources().getConfiguration().screenWidthDp;

        // Limit the sheet width on wide screens
        if (width > 600) {

                Dialog dialog = getDialog();
                Window window = dialog.getWindow();
                window.setLayout(Utils.dpToPx(getContext(), 600), WindowManager.LayoutParams.MATCH_PARENT);

        }

        // Reloads on every resume so values changed while the sheet was hidden are shown.
        loadSettings();
    }

    /**
     * Writes config values into the widgets, so onCreateView must have bound them first or these
     * calls throw NullPointerException.
     */
    private void loadSettings() {
        floatingToolbarSwitch.setChecked(ConfigManager.getInstance().getInternalConfig().enableFloatingMenu);
        newReaderBarsSwitch.setChecked(ConfigManager.getInstance().getInternalConfig().enableNewReaderBars);
        newReaderNavSwitch.setChecked(ConfigManager.getInstance().getInternalConfig().enableForceTopBarToggable);
        // The setText here fires the margins watcher, which parses the same number back into
        // readerPadding.
        marginsText.setText(Integer.toString(ConfigManager.getInstance().getInternalConfig().readerPadding));
        pageChangeAreaText.setText(Integer.toString(ConfigManager.getInstance().getInternalConfig().pageChangeAreaSize));
        accessibilityMenuSwitch.setChecked(ConfigManager.getInstance().getInternalConfig().enableAccessibilityMenu);
        newTocSwitch.setChecked(ConfigManager.getInstance().getInternalConfig().enableNewTOC);
        onboardHelperSwitch.setChecked(ConfigManager.getInstance().getInternalConfig().onBoardHelperAlwaysVisible);
        menuItemCopySwitch.setChecked(ConfigManager.getInstance().getInternalConfig().enableFloatingMenuCopy);
        menuItemSearchInWebSwitch.setChecked(ConfigManager.getInstance().getInternalConfig().enableFloatingMenuSearchInWeb);
    }

}
