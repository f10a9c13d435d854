/*
 * Shows a dialog with two seek bars for piano and tanpura volume, and reports each change the user
 * makes to the host activity. onAttach must run before onCreateDialog, because it stores the
 * activity that the dialog builder uses and casts that activity to the nested listener interface.
 * The two volume fields set the bars' starting positions when the dialog is built. The bars then
 * write back to those fields, so the getters return the last value the user chose. The setters
 * only change the bars if they are called before the dialog is created.
 */
package com.ixritia.mindmusic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

public class VolumeControlDialogFragment extends DialogFragment {

    private int currentPianoVolume = 100;
    private int currentTanpuraVolume = 10;

    private Activity hostActivity;

    private VolumeControlDialogListener volumeControlDialogListener;

    private SeekBar pianoVolumeControl;
    private SeekBar tanpuraVolumeControl;

    public int getCurrentPianoVolume() {
        return currentPianoVolume;
    }

    public int getCurrentTanpuraVolume() {
        return currentTanpuraVolume;
    }

    public void setCurrentTanpuraVolume(int volume) {
        this.currentTanpuraVolume = volume;
    }

    public void setCurrentPianoVolume(int pianoVolume) {
        this.currentPianoVolume = pianoVolume;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds on the activity captured in onAttach with the VolumeControlDialog style. The
        // inflater comes from the builder's context, so the inflated views pick up that style.
        AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity, R.style.VolumeControlDialog);
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        // A null parent is passed because the AlertDialog provides the container once setView
        // attaches the layout.
        View volumeControlDialog = inflater.inflate(R.layout.dialog_volume_control, null);

        builder.setView(volumeControlDialog)
                .setTitle(R.string.dialog_volume_control_title);

        setupPianoVolumeControl(volumeControlDialog);
        setupTanpuraVolumeControl(volumeControlDialog);

        return builder.create();
    }

    private void setupTanpuraVolumeControl(View volumeControlDialog) {
        tanpuraVolumeControl = volumeControlDialog.findViewById(R.id.tanpura_volume_control);
        // The listener is set after setProgress, so the initial position does not fire a change
        // callback.
        tanpuraVolumeControl.setProgress(currentTanpuraVolume);
        tanpuraVolumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores changes made by code, so only real drags update the stored volume and
                // notify the host.
                if (fromUser) {
                    currentTanpuraVolume = progress;
                    // Passes the fragment itself so the host can tell which dialog sent the
                    // change.
                    volumeControlDialogListener.onTanpuraVolumeChanged(VolumeControlDialogFragment.this, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setupPianoVolumeControl(View volumeControlDialog) {
        pianoVolumeControl = volumeControlDialog.findViewById(R.id.piano_volume_control);
        pianoVolumeControl.setProgress(currentPianoVolume);
        pianoVolumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    currentPianoVolume = progress;
                    volumeControlDialogListener.onPianoVolumeChanged(VolumeControlDialogFragment.this, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            hostActivity = activity;
            // A failed cast is rethrown with a message naming the activity that lacks the
            // interface.
            volumeControlDialogListener = (VolumeControlDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement VolumeControlDialogListener");
        }
    }

    /**
     * The host activity implements this, and each method receives the bar's new progress value.
     */
    public interface VolumeControlDialogListener {
        public void onPianoVolumeChanged(DialogFragment dialog, int newPianoVolume);
        public void onTanpuraVolumeChanged(DialogFragment dialog, int newTanpuraVolume);
    }

}
