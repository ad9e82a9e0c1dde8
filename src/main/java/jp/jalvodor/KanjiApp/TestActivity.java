/*
 * Fills a list with 1000 numbered text rows and, once the list is attached, scrolls it down 20
 * pixels every 20 ms. A CountDownTimer with an effectively endless duration does the scrolling.
 * The timer is kept in a field so onDestroy can cancel it.
 */
package jp.jalvodor.KanjiApp;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.jalvodor.KanjiMemoryHintApp.En2.R;

public class TestActivity extends AppBaseActivity {
    /**
     * Assigned only inside the posted runnable, so it stays null if the screen is destroyed before
     * that runnable runs. onDestroy checks for that.
     */
    CountDownTimer ca = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);

        final ListView listView = (ListView)findViewById(R.id.listview);

        List<String> testString = new ArrayList<String>();
        for (int i = 0; i < 1000; i++) {
            testString.add("" + i);
        }

        Adap adap = new Adap(getApplication(), R.layout.cell_note, testString);
        listView.setAdapter(adap);

        // Posting defers the timer until the ListView has been attached and the queued runnable
        // runs on the UI thread. Scrolling then starts on a list that already has its rows.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // With Long.MAX_VALUE as the duration, onFinish is practically never reached.
                // onTick fires about every 20 ms until cancel is called.
                ca = new CountDownTimer(Long.MAX_VALUE, 20) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick shifts the list content by 20 pixels, about 1000 pixels per
                        // second.
                        listView.scrollBy(0, 20);
                    }

                    @Override
                    public void onFinish() {

                    }


                };

                ca.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The endless timer would otherwise keep scrolling the list of a destroyed screen.
        if (ca != null) {
            ca.cancel();
        }
        super.onDestroy();
    }

    class Adap extends ArrayAdapter<String> {
        LayoutInflater inflater = null;
        public Adap(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView==null){
                // Inflating with a null parent means the layout_ attributes on the cell root are
                // not applied from any parent.
                convertView = inflater.inflate(R.layout.cell_note, null);
            }

            // Each item is the decimal string of its index, "0" to "999".
            String noteData = getItem(position);
            TextView textView = (TextView)convertView.findViewById(R.id.note_textview);

            textView.setText(noteData);

            return convertView;

        }
    }
}
