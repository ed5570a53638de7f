/*
 * The dialog's answer is built from checkedDays. onCreateDialog fills it from the "days" argument,
 * the multi-choice list edits it on each toggle, and OK turns it back into a digit string for the
 * target fragment. The target must be set with setTargetFragment and must implement
 * RepeatListener, or the cast or the call in the OK handler throws.
 */
package com.nortenor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.text.DateFormatSymbols;

/**
 * Lets the user pick the weekdays a task repeats on. Arguments: "days", the current weekday digits
 * (1 = Sunday ... 7 = Saturday, e.g. "246") or "-" for a one-off task, and "today_is", the page's
 * Date.getDay (0 = Sunday). OK answers the target fragment through RepeatListener; Cancel answers
 * nothing.
 */
public class RepeatDialog extends DialogFragment {

    public interface RepeatListener {
        void onDaysSelected(String days);
    }

    /**
     * The same array is given to setMultiChoiceItems as the initial ticks, so the list and the
     * field start in step.
     */
    boolean[] checkedDays = new boolean[7];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String days = getArguments().getString("days");
        int todayIs = getArguments().getInt("today_is");

        // Index i stands for digit i + 1, so index 0 is Sunday. A one-off task starts with the
        // page's own weekday checked, since the task already falls on that day.
        for (int i = 0; i < 7; i++) {
            // Example: "246" sets indices 1, 3 and 5, that is Monday, Wednesday and Friday; "-"
            // has no digit, so every day starts unticked before the next step.
            checkedDays[i] = days.contains(String.valueOf(i + 1));
        }
        if (days.contains("-")) {
            checkedDays[todayIs] = true;
        }

        // getWeekdays is indexed by Calendar.SUNDAY (1) ... Calendar.SATURDAY (7), the same
        // numbering as the digits.
        String[] weekdays = DateFormatSymbols.getInstance().getWeekdays();
        String[] dayNames = new String[7];
        for (int i = 0; i < 7; i++) {
            // Skipping entry 0 of getWeekdays lines dayNames[i] up with checkedDays[i].
            dayNames[i] = weekdays[i + 1];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.repeat_dialog_title)
                .setMultiChoiceItems(dayNames, checkedDays, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checkedDays[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Digits in ascending order, "-" when no day is checked.
                        String daysString = "";
                        for (int i = 0; i < 7; i++) {
                            if (checkedDays[i]) {
                                // Example: Monday and Friday ticked give "26".
                                daysString += (i + 1);
                            }
                        }
                        if (daysString.isEmpty()) {
                            daysString = "-";
                        }
                        ((RepeatListener) getTargetFragment()).onDaysSelected(daysString);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the listener is never called, so the
                        // target keeps its old days.
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }
}
