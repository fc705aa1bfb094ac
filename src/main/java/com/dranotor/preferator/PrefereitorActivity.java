package com.dranotor.preferator;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shows the app's SharedPreferences: every preferences file with its keys and values, sorted by
 * name. Read only; the view is built in code.
 */
public class PrefereitorActivity extends Activity {

    private static final String PREFS_SUFFIX = ".xml";

    private int padding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        padding = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);

        List<String> names = preferencesNames();
        if (names.isEmpty())
            list.addView(text("No preferences", false));

        for (String name : names) {
            list.addView(text(name, true));
            Map<String, ?> entries = new TreeMap<>(getSharedPreferences(name, MODE_PRIVATE).getAll());
            if (entries.isEmpty())
                list.addView(text("(empty)", false));
            for (Map.Entry<String, ?> entry : entries.entrySet())
                list.addView(text(entry.getKey() + " = " + entry.getValue(), false));
        }

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(list);
        setContentView(scrollView);
    }

    /**
     * The names for getSharedPreferences: the files in the app's shared_prefs folder without
     * ".xml".
     */
    private List<String> preferencesNames() {
        List<String> names = new ArrayList<>();
        String[] files = new File(getApplicationInfo().dataDir, "shared_prefs").list();
        if (files == null)
            return names;
        Arrays.sort(files);
        for (String file : files)
            if (file.endsWith(PREFS_SUFFIX))
                names.add(file.substring(0, file.length() - PREFS_SUFFIX.length()));
        return names;
    }

    private TextView text(String text, boolean title) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextIsSelectable(true);
        if (title) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
            view.setPadding(0, padding, 0, padding / 2);
        }
        return view;
    }
}
