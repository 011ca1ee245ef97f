package com.talmelin.core.ui.termsandconditions;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.talmelin.core.R;

/**
 * Tells the user that new terms and conditions wait, and asks to accept or decline them.
 */
public class NewTermsAndConditionsAvailableDialog extends DialogFragment {
    /**
     * Told which button the user pressed.
     */
    public interface Listener {
        void onAnswer(boolean accepted);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
            .setTitle(R.string.terms_dialog_title)
            .setMessage(R.string.terms_dialog_message)
            .setPositiveButton(R.string.terms_accept, (dialog, which) -> listener.onAnswer(true))
            .setNegativeButton(R.string.terms_decline, (dialog, which) -> listener.onAnswer(false))
            .create();
    }
}
