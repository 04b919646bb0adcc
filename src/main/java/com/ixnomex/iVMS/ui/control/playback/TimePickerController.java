/*
 * Keeps a date picker and a 24-hour time picker in step with one end of the shared playback time
 * range in TimeUtils, and writes each user change back to that range. setEditingStart picks which
 * end the pickers edit and loads its value with the loading flag raised, so the listener calls
 * caused by that load do not write back. applyPicked builds the picked moment, keeps the start
 * before the end by moving the other end to a bound of the same day, stores the range and calls
 * the activity's updateTimeLabels. setVisibility slides the picker layout in or out, and isBusy
 * reports whether that animation is still running.
 */
package com.ixnomex.iVMS.ui.control.playback;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.ixnomex.iVMS.R;
import com.ixnomex.iVMS.ui.control.time.TimeUtils;

import java.util.Calendar;

/**
 * The date and time picker of the playback channel list: edits the start or the end of the playback time range.
 * The start stays before the end: moving one past the other moves the other to the same day's bound.
 */
public class TimePickerController {
    private final PlaybackChannelListActivity activity;
    private final LinearLayout pickerLayout;
    private final DatePicker datePicker;
    private final TimePicker timePicker;

    /**
     * true: the pickers edit range[0], the start; false: range[1], the end.
     */
    private boolean editingStart = true;
    /**
     * Raised while setEditingStart pushes values into the pickers, so that applyPicked ignores the
     * listener calls those updates cause.
     */
    private boolean loading = false;
    /**
     * Set when a show or hide animation starts and cleared in onAnimationEnd.
     */
    private boolean animating = false;

    public TimePickerController(PlaybackChannelListActivity activity) {
        this.activity = activity;
        pickerLayout = (LinearLayout) activity.findViewById(R.id.time_picker_layout);
        datePicker = (DatePicker) activity.findViewById(R.id.playback_date_picker);
        timePicker = (TimePicker) activity.findViewById(R.id.playback_time_picker);
        timePicker.setIs24HourView(true);

        // Only the start's date is loaded here; the time picker's hour and minute are set by
        // setEditingStart.
        Calendar start = TimeUtils.getTimeRange()[0];
        datePicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        applyPicked();
                    }
                });
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                applyPicked();
            }
        });
    }

    /** Edits the start (true) or the end (false) of the range; the pickers show its value. */
    public void setEditingStart(boolean editingStart) {
        this.editingStart = editingStart;
        Calendar time = TimeUtils.getTimeRange()[editingStart ? 0 : 1];
        // Must be raised before the three updates below, because each of them can fire a change
        // listener. Without it, applyPicked would store a half-loaded value, such as the new date
        // with the old hour.
        loading = true;
        datePicker.updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(time.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(time.get(Calendar.MINUTE));
        loading = false;
    }

    /** Shows (sliding in) or hides (sliding out) the pickers. */
    public void setVisibility(final int visibility) {
        // The same visibility is asked for again, so there is nothing to animate and the busy flag
        // is left as it is.
        if (visibility == pickerLayout.getVisibility()) {
            return;
        }
        boolean show = View.VISIBLE == visibility;
        Animation animation = AnimationUtils.loadAnimation(activity, show ? R.anim.popup_show : R.anim.popup_dismiss);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                animating = false;
                pickerLayout.setVisibility(visibility);
            }
        });
        animating = true;
        // The layout has to be visible for the animation to be drawn, even when it is hiding.
        // onAnimationEnd then applies the visibility that was asked for once the slide-out ends.
        pickerLayout.setVisibility(View.VISIBLE);
        pickerLayout.startAnimation(animation);
        if (show) {
            pickerLayout.setVisibility(visibility);
        }
    }

    public int getVisibility() {
        return pickerLayout.getVisibility();
    }

    /** Whether the pickers are sliding in or out. */
    public boolean isBusy() {
        return animating;
    }

    private void applyPicked() {
        if (loading) {
            return;
        }
        Calendar[] range = TimeUtils.getTimeRange();
        // clear() zeroes the milliseconds and all other fields, so before() compares only the
        // fields set below. The start gets second 0 and the end gets second 59, so an end picked
        // at 10:30 covers up to 10:30:59.
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getHour(),
                timePicker.getMinute(), editingStart ? 0 : 59);
        if (editingStart) {
            range[0] = picked;
            // The comparison is strict, so a start equal to the end also moves the end. For
            // example, with a range of 10:00 to 12:00 and a start picked at 13:00, the end becomes
            // 23:59:59 of the start's day.
            if (!range[0].before(range[1])) {
                range[1] = (Calendar) picked.clone();
                range[1].set(Calendar.HOUR_OF_DAY, 23);
                range[1].set(Calendar.MINUTE, 59);
                range[1].set(Calendar.SECOND, 59);
            }
        } else {
            range[1] = picked;
            // With a start at 09:00:00 and an end picked at 08:00 (08:00:59), the start becomes
            // 00:00:00 of the end's day; cloning keeps that day.
            if (!range[0].before(range[1])) {
                range[0] = (Calendar) picked.clone();
                range[0].set(Calendar.HOUR_OF_DAY, 0);
                range[0].set(Calendar.MINUTE, 0);
                range[0].set(Calendar.SECOND, 0);
            }
        }
        // Both ends are written back, including the one that was adjusted, before the activity's
        // labels are refreshed.
        TimeUtils.setTimeRange(range[0], range[1]);
        activity.updateTimeLabels();
    }
}
