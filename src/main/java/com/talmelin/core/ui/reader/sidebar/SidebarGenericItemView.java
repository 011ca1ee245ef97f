/*
 * A sidebar row view that inflates its cell layout once, keeps references to the child views, and
 * restyles them from its own selected flag. Callers set the colors first, then call select or
 * deselect. Both of those, and most color setters, run refreshState, which applies either the
 * selected or the unselected look. The selected strip color comes from the app theme, and the
 * unselected strip color comes from the book's sidebar config.
 */
package com.talmelin.core.ui.reader.sidebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.managers.ConfigManager;

public class SidebarGenericItemView extends RelativeLayout {
    private RelativeLayout cellLayout;
    private ImageView thumbnailView;
    private TextView titleView;
    private ImageView arrowView;
    private FrameLayout arrowSeparator;
    private FrameLayout itemMarger;

    private CardView cardView;

    private ImageView fileIcon;
    /**
     * Kept separately from View's own selected state. select and deselect change only this flag,
     * and isSelected reads it back.
     */
    private boolean selected;
    private int itemTextColor;
    private int selectionTextColor;
    private int itemNotSelectedBackgroundColor;
    private int itemSelectedBackgroundColor;
    private FrameLayout itemSelection;

    public SidebarGenericItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.sidebar_generic_cell, this);
        cellLayout = findViewById(R.id.sidebar_cell_layout);
        itemSelection = findViewById(R.id.item_selection);
        itemMarger = findViewById(R.id.item_marger);
        arrowSeparator = findViewById(R.id.arrow_separator);

        cardView = findViewById(R.id.item_cardview);

        titleView = findViewById(R.id.sidebar_cell_text_view);
        thumbnailView = findViewById(R.id.sidebar_cell_image_view);
        arrowView = findViewById(R.id.sidebar_cell_arrow_view);
        fileIcon = findViewById(R.id.ic_file);
    }

    /**
     * Applies the look that matches the selected flag, using whatever colors were last stored, so
     * the setters should run before select or deselect. The typeface is set only in the selected
     * branch, so leaving selection does not undo the bold. Only the unselected branch clears the
     * cell layout background.
     */
    private void refreshState() {
        if (this.isSelected()) {

            itemSelection.setBackgroundColor(ConfigManager.getInstance().getConfigApp().theme.getTheme().selectionColor);

            titleView.setTextColor(selectionTextColor);
            titleView.setTypeface(null, Typeface.BOLD);
            cardView.setCardBackgroundColor(itemSelectedBackgroundColor);
            cardView.setElevation(1);

            fileIcon.setAlpha(1f);
        } else {

            itemSelection.setBackgroundColor(ReaderEngine.getInstance().getConfigBook().sidebar.background_color.getValue());

            titleView.setTextColor(itemTextColor);
            cellLayout.setBackgroundColor(Color.TRANSPARENT);
            cardView.setCardBackgroundColor(itemNotSelectedBackgroundColor);
            cardView.setElevation(0);

            // The file icon is dimmed to 38% opacity when the row is not selected and is fully
            // opaque when it is selected.
            fileIcon.setAlpha(0.38f);
        }
    }

    public void deselect() {
        this.selected = false;
        refreshState();
    }

    public FrameLayout getArrowSeparator() {
        return arrowSeparator;
    }

    public ImageView getArrowView() {
        return arrowView;
    }

    public ImageView getFileIcon(){
        return this.fileIcon;
    }

    public FrameLayout getItemMarger() {
        return itemMarger;
    }

    public ImageView getThumbnailView() {
        return thumbnailView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Returns the local flag rather than View's pressed or selected state, so the state of the
     * Android view does not affect the styling.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    public void select() {
        this.selected = true;
        refreshState();
    }

    public void setItemNotSelectedBackgroundColor(int itemNotSelectedBackgroundColor) {
        this.itemNotSelectedBackgroundColor = itemNotSelectedBackgroundColor;
        refreshState();
    }

    public void setItemSelectedBackgroundColor(int itemSelectedBackgroundColor) {
        this.itemSelectedBackgroundColor = itemSelectedBackgroundColor;
        refreshState();
    }

    public void setSelectionTextColor(int selectionTextColor) {
        this.selectionTextColor = selectionTextColor;
        refreshState();
    }

    /**
     * This setter does not call refreshState, so a new text color shows only on the next refresh.
     * In the adapter, that refresh comes from the calls that follow it.
     */
    public void setTextColor(int itemTextColor){
        this.itemTextColor = itemTextColor;
    }
}
