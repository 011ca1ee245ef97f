/*
 * Shows the reader's accessibility settings in a bottom sheet dialog and applies each change the
 * user makes right away. onCreateView works out which sections the book's format and rendition
 * allow, loads the stored values from AccessibilityManager for the engine's sharing id, then wires
 * each allowed section and hides the rest. Font, contrast and alt-text changes update the shared
 * bookAccessibility record, save it back, set the changed flag and notify the host activity or the
 * event bus. Page mode is stored through the manager instead. When the view is destroyed, a set
 * changed flag triggers one synchronization.
 */
package com.talmelin.core.ui.reader.accessibility;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talmelin.core.R;
import com.talmelin.core.config.accessibility.ConfigAccessibilityContrast;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.engines.reader.events.AltMediaChangeEvent;
import com.talmelin.core.managers.AccessibilityManager;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.LocalizationManager;
import com.talmelin.core.managers.SynchronizationManager;
import com.talmelin.core.models.Accessibility;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.Utils;
import com.talmelin.core.ui.accessibility.AccessibilityFragmentListener;
import com.talmelin.core.utils.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Created through newInstance. The host activity must implement AccessibilityFragmentListener, or
 * onAttach throws.
 */
public class AccessibilityBottomSheet extends BottomSheetDialogFragment
{
	public static final String TAG = "AccessibilityBottomSheet";

	private SeekBar                          fontSeekBar;
	private Spinner                          fontSpinner;

	private Button whiteButton;
	private Button sepiaButton;
	private Button negativeButton;
	private Button clearButton;

	/**
	 * Key of the current contrast. applyContrast compares against it to ignore repeated taps, and
	 * updateContrastSelection matches it against the four button keys.
	 */
	private String contrastName;

	private Button pageModeSimpleButton;
	private Button pageModeDoubleButton;

	private int fontSizeMin;
	private int fontSizeMax;
	private int fontSizeStep;


	/**
	 * 1 means single page and 2 means double page, as passed by the page mode buttons.
	 */
	private int pageMode;
	private boolean pageModeEnabled;

	private boolean contrastEnabled;
	private boolean fontEnabled;
	private boolean altTextEnabled;
	/**
	 * Set by markChanged only when a setting really changes, and read in onDestroyView. It is
	 * reset in both onCreate and onCreateView, so each new view starts clean.
	 */
	private boolean changed;

	private View capFontView;
	private View capContrastView;
	private View capPageModeView;
	private View capAltTextView;
	private View mainLayout;

	/**
	 * Filled only in setupFontSpinner. While it is null, applyFontName saves nothing.
	 */
	private ArrayList<String> fontNames;

	/**
	 * Per-book settings record looked up by sharing id. Each change mutates this object and writes
	 * the whole record back with setBookAccessibility.
	 */
	private Accessibility bookAccessibility;

	/**
	 * Position in fontNames. It is kept so that a spinner callback reporting the position already
	 * held does not count as a change.
	 */
	private int selectedFontIndex = 0;

	private AccessibilityFragmentListener listener;

	//---------------------- Overridden methods ----------------------------------------------------

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Only an Activity context is cast. A failed cast is rethrown with a message naming the
		// activity. Any other context leaves listener null, which is why every listener use below
		// checks for null.
		if (context instanceof Activity)
		{
			Activity activity = (Activity) context;
			try
			{
				listener = (AccessibilityFragmentListener) activity;
			}
			catch (final ClassCastException ignore)
			{
				throw new ClassCastException(activity + " must implement AccessibilityFragmentListener");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		changed = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.accessibility_menu, container, false);

		// Forces the sheet to open fully expanded instead of at its collapsed peek height.
		getDialog().setOnShowListener(dialogInterface ->
		{
			FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(com.google.android.material.R.id.design_bottom_sheet);

			if (bottomSheet != null)
			{
				BottomSheetBehavior.from(bottomSheet)
							.setState(BottomSheetBehavior.STATE_EXPANDED);
			}
		});

		changed = false;
		// Must run before the setup calls below, because each setup method reads its flag and
		// hides its section when the flag is false.
		loadFeatureAvailability();

		// Per-book values come from the record for this sharing id, while pageMode is a
		// manager-wide value that does not depend on the book.
		String sharingId           = ReaderEngine.getInstance().getSharingId();
		bookAccessibility = AccessibilityManager.getInstance().getBookAccessibility(sharingId);
		fontSizeMin       = AccessibilityManager.getInstance().getFontSizeMin();
		fontSizeMax       = AccessibilityManager.getInstance().getFontSizeMax();
		fontSizeStep      = AccessibilityManager.getInstance().getFontSizeStep();
		contrastName      = AccessibilityManager.getInstance().getContrast(bookAccessibility);
		pageMode          = AccessibilityManager.getInstance().getCurrentPageMode();

		// Has to come before the background colour call and the setup methods, because they use
		// mainLayout and the cap views it assigns.
		bindViews(rootView);

		//set background color
		if (listener != null)
		{
			mainLayout.setBackgroundColor(listener.getAccessibilityBackgroundColor());
		}

		setupFontSize(rootView);
		setupContrastButtons(rootView);
		setupPageMode(rootView);
		setupAltTextSwitch(rootView);

		LocalizationManager.getInstance().localizeView(rootView);

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Synchronize if any change
		if (hasChanges())
		{
			// Runs once per dialog view, so several edits in one session lead to a single
			// synchronization.
			SynchronizationManager.synchronize();
		}
	}

	@Override
	public void onResume()
	{
		Log.d(TAG, "onResume");
		super.onResume();

		// On screens wider than 600dp the dialog is capped at 600dp wide and fills the height.
		// Narrower screens keep the default dialog layout.
		if (getActivity().getResources()
					.getConfiguration().screenWidthDp > 600)
		{
			getDialog().getWindow()
					.setLayout(Utils.dpToPx(getContext(), 600), ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	//---------------------- Public methods --------------------------------------------------------

	public static boolean needAccessibility()
	{
		// Tells callers whether the sheet has anything to offer. It returns true for GT books, and
		// for reflowable EPUB3 books, that have alt-text or font support. Any other format or
		// rendition, or a null book, gives false. A reflowable EPUB3 book with neither feature
		// throws NullPointerException if the internal config is null.
		Book book = ReaderEngine.getInstance()
				.getBook();

		if (book != null)
		{
			switch (book.getFormat())
			{
				case GT:
					return ReaderEngine.getInstance().hasAltTextAccessibility() || ReaderEngine.getInstance().hasFontAccessibility();
				case EPUB3:
					switch (book.getRendition())
					{
						case REFLOW:
							if (ReaderEngine.getInstance().hasAltTextAccessibility() || ReaderEngine.getInstance().hasFontAccessibility())
							{
								return true;
							}
							Objects.requireNonNull(ConfigManager.getInstance().getInternalConfig());
							break;
					}
			}
		}

		return false;
	}

	public static AccessibilityBottomSheet newInstance()
	{
		return new AccessibilityBottomSheet();
	}

	//---------------------- Private methods -------------------------------------------------------

	/*
	 *
	 * Enables the features available for the current book format and rendition.
	 *
	 */
	private void loadFeatureAvailability()
	{
		// All four flags are cleared first, so an unknown format, a non-reflow EPUB3 rendition or
		// a missing book leaves every section hidden.
		Book book = ReaderEngine.getInstance().getBook();
		fontEnabled    = false;
		contrastEnabled = false;
		altTextEnabled  = false;
		pageModeEnabled = false;

		if (book != null)
		{
			switch (book.getFormat())
			{
				case GT:
					altTextEnabled = ReaderEngine.getInstance().hasAltTextAccessibility();
					fontEnabled    = ReaderEngine.getInstance().hasFontAccessibility();
				break;

				case EPUB3:

					switch(book.getRendition())
					{
						case REFLOW:
							altTextEnabled = ReaderEngine.getInstance().hasAltTextAccessibility();

							fontEnabled    = ReaderEngine.getInstance().hasFontAccessibility();
							Objects.requireNonNull(ConfigManager.getInstance().getInternalConfig());
							contrastEnabled = false;
					}
				break;
			}
		}
	}

	private void applyFontSize(int fontSize)
	{
		// There is no equality check here, so every progress callback marks a change, saves the
		// record and notifies the listener, including each step while dragging.
		markChanged();

		bookAccessibility.setFontSize(fontSize);
		AccessibilityManager.getInstance().setBookAccessibility(bookAccessibility);

		if (listener != null)
		{
			listener.onAccessibilityFontSizeChanged(fontSize);
		}
	}

	private void applyFontName()
	{
		// Without a listener nothing is saved, unlike applyFontSize, which saves first and only
		// then checks for a listener.
		if (listener != null && fontNames != null)
		{
			markChanged();

			String fontName = selectedFontIndex == 0 ? "" : fontNames.get(selectedFontIndex);

			bookAccessibility.setFontName(fontName);
			AccessibilityManager.getInstance().setBookAccessibility(bookAccessibility);

			// The listener gets the stored name, with null as the second argument.
			listener.onAccessibilityFontChanged(fontName, null);
		}
	}

	private void applyContrast(String contrastName)
	{
		// Tapping the contrast that is already selected does nothing, so no change is recorded.
		if (!this.contrastName.equals(contrastName))
		{
			markChanged();

			this.contrastName = contrastName;

			bookAccessibility.setContrastName(this.contrastName);
			AccessibilityManager.getInstance().setBookAccessibility(bookAccessibility);
			updateContrastSelection();

			if (listener != null)
			{
				listener.onAccessibilityContrastChanged(this.contrastName);
			}
		}
	}

	private void setPageMode(int pageMode)
	{
		// A tap on the mode already in use is ignored.
		if (this.pageMode != pageMode)
		{
			markChanged();

			this.pageMode = pageMode;

			// Page mode bypasses bookAccessibility and is saved as a manager-wide setting.
			AccessibilityManager.getInstance().setCurrentPageMode(pageMode);

			updatePageModeSelection();

			if (listener != null)
			{
				listener.onAccessibilityPageModeChanged(pageMode);
			}
		}
	}

	private boolean hasChanges()
	{
		return changed;
	}

	private void markChanged()
	{
		changed = true;
	}

	private void bindViews(View rootView)
	{
		capFontView = rootView.findViewById(R.id.capFont);
		capContrastView = rootView.findViewById(R.id.capContrast);
		capPageModeView = rootView.findViewById(R.id.capPageMode);
		capAltTextView = rootView.findViewById(R.id.capAltText);
		mainLayout = rootView.findViewById(R.id.mainRelativeLayout);
	}

	private void setupFontSize(View rootView)
	{
		if (!fontEnabled)
		{
			capFontView.setVisibility(View.GONE);
			return;
		}

		fontSeekBar = rootView.findViewById(R.id.seekBar);
		fontSpinner = rootView.findViewById(R.id.font_spinner);

		ColorUtils.setSeekBarColor(fontSeekBar, ConfigManager.getInstance()
				.getConfigApp().theme.getTheme().primaryColor.getValue());

		// The bar runs from 0 to max minus min. For example, min 12 and max 30 give a bar of
		// 0..18, and the listener maps progress 5 back to size 17.
		fontSeekBar.setMax(fontSizeMax - fontSizeMin);

		int currentFontSize = AccessibilityManager.getInstance().getFontSize(bookAccessibility) - fontSizeMin;

		// A stored size outside the range falls back to the middle. With min 12 and max 30, a
		// stored 40 gives offset 28, which is above 18, so the thumb goes to 9, meaning size 21.
		if (currentFontSize >= 0 && currentFontSize <= fontSeekBar.getMax())
		{
			fontSeekBar.setProgress(currentFontSize);
		}
		else
		{
			fontSeekBar.setProgress(fontSeekBar.getMax() / 2);
		}

		// The listener is attached after the initial progress is set, so restoring the saved size
		// neither marks a change nor notifies the reader.
		fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seek, int progress, boolean fromUser)
			{
				applyFontSize(fontSizeMin + progress);
			}

			@Override public void onStartTrackingTouch(SeekBar seek) {}
			@Override public void onStopTrackingTouch(SeekBar seek) {}
		});

		rootView.findViewById(R.id.accessibility_fontsize_small_view)
				.setOnClickListener(view ->
				{
					if (fontSeekBar.getProgress() > 0)
					{
						// Each tap goes down by fontSizeStep and clamps at 0. For example,
						// progress 2 with step 4 becomes 0. setProgress then fires the change
						// listener, which applies the size.
						int progress = fontSeekBar.getProgress() - fontSizeStep;
						if (progress < 0) progress = 0;
						fontSeekBar.setProgress(progress);
					}
				});

		rootView.findViewById(R.id.accessibility_fontsize_big_view)
				.setOnClickListener(view ->
				{
					if (fontSeekBar.getProgress() < fontSizeMax)
					{
						// Each tap goes up by fontSizeStep, and the new size is applied through
						// the same listener path as the smaller button.
						int progress = fontSeekBar.getProgress() + fontSizeStep;
						if (progress > fontSizeMax) progress = fontSizeMax;
						fontSeekBar.setProgress(progress);
					}
				});

		// The spinner is only set up inside the font section, so fontNames stays null when fonts
		// are disabled.
		setupFontSpinner();
	}

	private void setupFontSpinner()
	{
		fontNames = AccessibilityManager.getInstance().getFontNames();

		FontListAdapter adapter = new FontListAdapter(requireActivity(), fontNames);
		fontSpinner.setAdapter(adapter);

		// Index 0 stands for the default font (empty name)
		String fontName = AccessibilityManager.getInstance().getFontName(bookAccessibility);
		// A saved name that is not in the list makes indexOf return -1.
		selectedFontIndex = fontName.isEmpty() ? 0 : fontNames.indexOf(fontName);

		// selectedFontIndex is assigned before the listener is attached, so the spinner's first
		// onItemSelected callback, which reports this same position, is filtered out below.
		fontSpinner.setSelection(selectedFontIndex);
		fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				if (selectedFontIndex != position)
				{
					selectedFontIndex = position;

					applyFontName();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	private void setupContrastButtons(View rootView)
	{
		if (!contrastEnabled)
		{
			capContrastView.setVisibility(View.GONE);
			return;
		}

		whiteButton    = rootView.findViewById(R.id.white_button);
		sepiaButton    = rootView.findViewById(R.id.sepia_button);
		clearButton    = rootView.findViewById(R.id.clear_button);
		negativeButton = rootView.findViewById(R.id.negative_button);

		// A contrast missing from the map falls back to the literal 0xFFFFFF for its button
		// background.
		HashMap<String, ConfigAccessibilityContrast> contrasts = AccessibilityManager.getInstance().getContrasts();

		ConfigAccessibilityContrast sepiaContrast    = contrasts.get("sepia");
		ConfigAccessibilityContrast positiveContrast = contrasts.get("positive");
		ConfigAccessibilityContrast negativeContrast = contrasts.get("negative");

		int sepiaBackgroundColor = sepiaContrast != null ? ColorUtils.parse(sepiaContrast.getBackgroundColor()) : 0xFFFFFF;
		int positiveBackgroundColor = positiveContrast != null ? ColorUtils.parse(positiveContrast.getBackgroundColor()) : 0xFFFFFF;
		int negativeBackgroundColor = negativeContrast != null ? ColorUtils.parse(negativeContrast.getBackgroundColor()) : 0xFFFFFF;

		whiteButton.setBackground(createStateDrawable(positiveBackgroundColor));
		sepiaButton.setBackground(createStateDrawable(sepiaBackgroundColor));
		negativeButton.setBackground(createStateDrawable(negativeBackgroundColor));
		// The default button has no configured contrast colour and uses the listener's normal
		// input colour, or 0 when there is no listener.
		clearButton.setBackground(createStateDrawable(getNormalInputColor()));

		// These keys must match the cases in updateContrastSelection, or the buttons will not show
		// as selected.
		whiteButton.setOnClickListener(v -> applyContrast("positive"));
		sepiaButton.setOnClickListener(v -> applyContrast("sepia"));
		negativeButton.setOnClickListener(v -> applyContrast("negative"));
		clearButton.setOnClickListener(v -> applyContrast("default"));
	}

	private void setupPageMode(View rootView)
	{
		int normalInputColor;

		if (!pageModeEnabled)
		{
			capPageModeView.setVisibility(View.GONE);
			return;
		}

		pageModeSimpleButton = rootView.findViewById(R.id.page_mode_simple);
		pageModeDoubleButton = rootView.findViewById(R.id.page_mode_double);

		// Marks the button for the stored mode, so its selected border shows as soon as the sheet
		// opens.
		updatePageModeSelection();

		pageModeSimpleButton.setFocusable(true);
		pageModeSimpleButton.setFocusableInTouchMode(true);
		pageModeDoubleButton.setFocusable(true);
		pageModeDoubleButton.setFocusableInTouchMode(true);

		normalInputColor = getNormalInputColor();

		pageModeSimpleButton.setBackground(createStateDrawable(normalInputColor));
		pageModeDoubleButton.setBackground(createStateDrawable(normalInputColor));

		// These values are what setCurrentPageMode stores and what updatePageModeSelection tests
		// against 2.
		pageModeSimpleButton.setOnClickListener(view -> setPageMode(1));
		pageModeDoubleButton.setOnClickListener(view -> setPageMode(2));
	}

	private void setupAltTextSwitch(View rootView)
	{
		if (!altTextEnabled)
		{
			capAltTextView.setVisibility(View.GONE);
			return;
		}

		Switch alttextSwitch = rootView.findViewById(R.id.alttext);

		// The listener is attached before setChecked, so restoring the saved state fires it. The
		// comparison with the stored flag keeps that first call from marking a change or posting
		// an event.
		alttextSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
		{
			if (AccessibilityManager.getInstance().isAltMediaEnabled(bookAccessibility) != isChecked)
			{
				markChanged();

				bookAccessibility.setAltMediaEnabled(isChecked);

				AccessibilityManager.getInstance().setBookAccessibility(bookAccessibility);

				// Alt-text changes reach the reader through the event bus rather than through the
				// activity listener.
				EventsManager.getEventBus().post(new AltMediaChangeEvent(isChecked));
			}
		});

		alttextSwitch.setChecked(AccessibilityManager.getInstance().isAltMediaEnabled(bookAccessibility));
	}

	private void updateContrastSelection() {
		// For a known key, exactly one button ends up selected. Any other key leaves the current
		// selection untouched.
		switch(contrastName)
		{
			case "positive":
				sepiaButton.setSelected(false);
				clearButton.setSelected(false);
				whiteButton.setSelected(true);
				negativeButton.setSelected(false);
				break;
			case "sepia":
				whiteButton.setSelected(false);
				clearButton.setSelected(false);
				sepiaButton.setSelected(true);
				negativeButton.setSelected(false);
				break;
			case "negative":
				whiteButton.setSelected(false);
				sepiaButton.setSelected(false);
				clearButton.setSelected(false);
				negativeButton.setSelected(true);
				break;
			case "default":
				whiteButton.setSelected(false);
				clearButton.setSelected(true);
				sepiaButton.setSelected(false);
				negativeButton.setSelected(false);
				break;
		}
	}

	private void updatePageModeSelection()
	{
		// Any value other than 2, including an unset 0, shows single page as selected.
		if (pageMode != 2)
		{
			pageModeDoubleButton.setSelected(false);
			pageModeSimpleButton.setSelected(true);
		}
		else
		{
			pageModeSimpleButton.setSelected(false);
			pageModeDoubleButton.setSelected(true);
		}
	}

	private int getNormalInputColor()
	{
		// Falls back to 0 when no activity listener is attached.
		return listener != null ? listener.getAccessibilityInputsNormalColor() : 0;
	}

	private StateListDrawable createStateDrawable(int backgroundColor)
	{
		// Stroke widths go straight to GradientDrawable.setStroke, so they are in pixels, not dp.
		final int normalStrokeWidth = 1;
		final int selectedStrokeWidth = 2;
		final int selectedBorderColor = 0xFF02A3DB; // blue
		final int normalBorderColor = 0xFFBBBBBB; // gray

		// The selected state must be added before the empty state set, because StateListDrawable
		// uses the first matching entry and an empty set matches every state.
		StateListDrawable states = new StateListDrawable();

		// Selected state: thicker blue border
		states.addState(new int[]{android.R.attr.state_selected}, createBorderedDrawable(backgroundColor, selectedBorderColor, selectedStrokeWidth));

		// Normal state: thinner gray border
		states.addState(new int[]{}, createBorderedDrawable(backgroundColor, normalBorderColor, normalStrokeWidth));

		return states;
	}

	private GradientDrawable createBorderedDrawable(int backgroundColor, int borderColor, int borderWidth)
	{
		// A new drawable is built per call, so the selected and normal entries never share one
		// instance. The default shape is a rectangle.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(backgroundColor);
		drawable.setStroke(borderWidth, borderColor);

		return drawable;
	}

}
