package eu.solvator.utils.listeners;

import android.widget.SeekBar;

/**
 * Seek bar listener that does nothing; subclasses override what they need.
 */
public class SeekBarChangeListenerAdapter implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
