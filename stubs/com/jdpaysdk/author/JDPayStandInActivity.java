// Stand-in for the JD Pay SDK's pay screen (not rebuilt): it shows nothing and closes at once with
// the answer of JDPayAuthor (unpaid) as its result.
package com.jdpaysdk.author;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class JDPayStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(JDPayAuthor.EXTRA_RESULT, JDPayAuthor.answer());
        setResult(JDPayAuthor.RESULT_CODE, result);
        finish();
    }
}
