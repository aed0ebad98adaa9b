/*
 * A compound control pairing a number field with a seek bar and a unit label, inflated from a
 * layout, and keeping one integer progress value in step between them. Typing a number up to the
 * maximum stores it, and after each edit the seek bar moves to the stored value. Releasing the
 * seek bar copies its position into the stored value and the field. setProgress and setMax push
 * values into the child views.
 */
package photo.compress.video.compressor.videocompress.imagecompress.widgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import photo.compress.video.compressor.imagecompress.videocompress.R;

public final class EditSeekBar extends FrameLayout {
    public final EditText progressEditText;
    /**
     * The defaults of 50 and 100 live only in these fields; the seek bar keeps its layout values
     * until setProgress or setMax is called.
     */
    public int progress = 50;
    public int max = 100;
    public final SeekBar seekBar;
    public final TextView textUnit;

    public static final class ProgressTextWatcher implements TextWatcher {
        private final EditSeekBar editSeekBar;

        ProgressTextWatcher(EditSeekBar editSeekBar) {
            this.editSeekBar = editSeekBar;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // afterTextChanged runs after onTextChanged, so the seek bar receives the value just
            // parsed, or the unchanged value when the input was rejected.
            this.editSeekBar.seekBar.setProgress(this.editSeekBar.getProgress());
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            try {
                if (charSequence != null) {
                    // Empty text leaves progress as it was, so clearing the field keeps the last
                    // value.
                    if (!TextUtils.isEmpty(charSequence.toString())) {
                        // Text outside the int range throws too and is dropped like any other
                        // non-number, for example "99999999999".
                        int value = Integer.parseInt(charSequence.toString());
                        if (value > this.editSeekBar.getMax()) {
                            // With max 100 and progress 50, typing "150" resets the field to "50";
                            // this setText runs the watcher again with "50", which is accepted.
                            this.editSeekBar.progressEditText.setText(String.valueOf(this.editSeekBar.getProgress()));
                        } else {
                            this.editSeekBar.progress = value;
                        }
                    }
                }
            } catch (Throwable th) {
                // Input that is not a number is ignored.
            }
        }
    }

    public static final class ProgressSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private final EditSeekBar editSeekBar;

        ProgressSeekBarListener(EditSeekBar editSeekBar) {
            this.editSeekBar = editSeekBar;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The value is copied only when the drag ends, not on each step, because
            // onProgressChanged is empty; setting the text then runs the watcher, which stores the
            // same value again.
            this.editSeekBar.progress = seekBar.getProgress();
            this.editSeekBar.progressEditText.setText(String.valueOf(this.editSeekBar.progress));
        }
    }

    public EditSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View root = View.inflate(context, R.layout.layout_edit_seek_bar, this);
        this.progressEditText = root.findViewById(R.id.processEditText);
        this.textUnit = root.findViewById(R.id.textUnit);
        this.seekBar = root.findViewById(R.id.progressSeekBar);
        this.progressEditText.addTextChangedListener(new ProgressTextWatcher(this));
        this.seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));
    }

    public int getMax() {
        return this.max;
    }

    /**
     * Returns the same field as getMax.
     */
    public final int getMaxProgress() {
        return this.max;
    }

    public final int getProgress() {
        return this.progress;
    }

    public void setMax(int max) {
        this.max = max;
        this.seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        this.seekBar.setProgress(progress);
        this.progressEditText.setText(String.valueOf(progress));
    }

    public void setTextUnit(String unit) {
        this.textUnit.setText(unit);
    }
}
