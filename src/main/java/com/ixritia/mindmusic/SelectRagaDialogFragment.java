/*
 * Shows every raga name from RagaConfig as a single-choice list with nothing preselected. Tapping
 * a name stores it and reports straight to the host activity, which reads it with
 * getCurrentChoice. The host must implement SelectRagaDialogListener, which is checked when the
 * fragment attaches.
 */
package com.ixritia.mindmusic;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import java.util.List;

public class SelectRagaDialogFragment extends DialogFragment {
  public interface SelectRagaDialogListener {
    public void onSelectRaga(DialogFragment dialog);
  }

  SelectRagaDialogListener selectRagaDialogListener;

  private String currentChoice;

  public String getCurrentChoice() {
    return currentChoice;
  }

  public SelectRagaDialogFragment() {
    super();
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.app.Fragment#onAttach(android.app.Activity)
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    try {
      // A failing cast is rethrown with a message naming the activity, so a wrong host fails at
      // attach rather than at the first tap.
      selectRagaDialogListener = (SelectRagaDialogListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
          + " must implement SelectRagaDialogListener");
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
        R.style.SelectRagaDialog);

    // Declared final so the click listener can index the same list whose array the dialog
    // displays, which keeps positions aligned.
    final List<String> ragaNames = RagaConfig.getRagaNames();
    // Store choice here
    currentChoice = null;

    builder
        .setTitle(R.string.dialog_select_raga_title)
        .setSingleChoiceItems(ragaNames.toArray(new String[] {}), -1,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int position) {
                // Tapping an item doesn't close an AlertDialog single-choice list, so the listener
                // may be called several times, each time with the latest name.
                currentChoice = ragaNames.get(position);
                selectRagaDialogListener
                    .onSelectRaga(SelectRagaDialogFragment.this);
              }
            })
        .setNeutralButton(R.string.dialog_select_raga_neutral_text,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // Do nothing
              }
            });

    return builder.create();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
  }
}
