/*
 * Tests a sidebar row's two looks. After the row's colours are set, select and deselect switch the
 * strip colour, title colour and weight, card colour, elevation and icon opacity. The reader
 * engine opens a book whose config sets the sidebar background to #112233, which the deselected
 * strip then shows. Measured and laid out as a list row, the selection strip and arrow separator
 * must span the card's full height.
 */
package com.talmelin.core.ui.reader.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.talmelin.core.R;
import com.talmelin.core.config.v3.base.ConfigValue;
import com.talmelin.core.config.v3.book.ConfigBook;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.models.book.v2.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SidebarGenericItemViewTest {
    @Test
    public void selectAndDeselectRecolourTheRow() {
        // Opened before the row is built; the parsed config's sidebar background reappears on
        // deselect.
        ReaderEngine.getInstance().open(new Book("b1", "p1", "A Book", Book.BookFormat.GT, Book.BookRendition.FIXED), "s1",
                ConfigValue.GSON.fromJson("{\"sidebar\":{\"background_color\":\"#112233\"}}", ConfigBook.class));
        SidebarGenericItemView row = new SidebarGenericItemView(RuntimeEnvironment.getApplication());
        row.setTextColor(Color.BLACK);
        row.setSelectionTextColor(Color.WHITE);
        row.setItemSelectedBackgroundColor(Color.BLUE);
        row.setItemNotSelectedBackgroundColor(Color.LTGRAY);
        View selection = row.findViewById(R.id.item_selection);
        CardView card = row.findViewById(R.id.item_cardview);

        row.select();
        // The selected strip gets a fixed colour, not one of the colours set on the row.
        assertEquals(0xFF0288D1, ((ColorDrawable) selection.getBackground()).getColor());
        assertEquals(Color.WHITE, row.getTitleView().getCurrentTextColor());
        assertEquals(Typeface.BOLD, row.getTitleView().getTypeface().getStyle());
        assertEquals(Color.BLUE, card.getCardBackgroundColor().getDefaultColor());
        // Selected: elevation 1 and a fully opaque icon; deselected below: elevation 0 and alpha
        // 0.38.
        assertEquals(1f, card.getElevation(), 0f);
        assertEquals(1f, row.getFileIcon().getAlpha(), 0f);

        row.deselect();
        assertEquals(Color.rgb(0x11, 0x22, 0x33), ((ColorDrawable) selection.getBackground()).getColor());
        assertEquals(Color.BLACK, row.getTitleView().getCurrentTextColor());
        assertEquals(Color.LTGRAY, card.getCardBackgroundColor().getDefaultColor());
        assertEquals(0f, card.getElevation(), 0f);
        assertEquals(0.38f, row.getFileIcon().getAlpha(), 0f);

        // Measured and laid out as a list lays out its rows: exact width, height left open.
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout at the measured size gives the children their positions, so the card's height can
        // be checked.
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        assertTrue(card.getHeight() > 0);
        // Both strips must share the card's top and bottom.
        for (View strip : new View[]{selection, row.getArrowSeparator()}) {
            assertEquals(card.getTop(), strip.getTop());
            assertEquals(card.getBottom(), strip.getBottom());
        }
    }
}
