/*
 * Starts PrefereitorActivity from the given context with an explicit intent, through one static
 * call.
 */
package com.dranotor.preferator;

import android.content.Context;
import android.content.Intent;

public class Preferator {
    public static void launch(Context context){
        context.startActivity(new Intent(context, PrefereitorActivity.class));
    }
}
