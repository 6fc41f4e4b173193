package unnamed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Asks for a date, starting from today, and hands the listener that day at the current time of
 * day. Dates before today cannot be picked.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        void onDateSet(Calendar time);
    }

    public OnDateSetListener listener;

    public void setOnDateSetListener(OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(now.getTimeInMillis() - 1000);
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar time = Calendar.getInstance();
        time.set(year, month, dayOfMonth);
        if (listener != null) {
            listener.onDateSet(time);
        }
    }
}
