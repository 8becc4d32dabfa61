// Stand-in for the game's date picker dialog (obfuscated names, kept): the builder hands on to
// android.app.DatePickerDialog; the style options that it cannot show are taken and have no effect.
package k0;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class c_2 {

    public interface f_2 {
        void onDateSelected(Date dateSelected);
    }

    public static class d_2 {
        private final Context mContext;
        private f_2 mListener;

        public d_2(Context context) {
            mContext = context;
        }

        public d_2 a(int color) { return this; }

        public d_2 b() { return this; }

        public d_2 d() { return this; }

        public d_2 f(boolean value) { return this; }

        public d_2 g(boolean value) { return this; }

        public d_2 h(boolean value) { return this; }

        public d_2 i(boolean value) { return this; }

        public d_2 j(boolean value) { return this; }

        public d_2 k(boolean value) { return this; }

        public d_2 l(f_2 listener) {
            mListener = listener;
            return this;
        }

        public void e() {
            Calendar today = Calendar.getInstance();
            new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar selected = Calendar.getInstance();
                    selected.clear();
                    selected.set(year, month, dayOfMonth);
                    if (mListener != null) {
                        mListener.onDateSelected(selected.getTime());
                    }
                }
            }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
        }
    }
}
