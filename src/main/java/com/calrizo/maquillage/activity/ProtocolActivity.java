/*
 * Shows the service trial agreement from the layout in a titled screen.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.calrizo.maquillage.R;

public class ProtocolActivity extends BaseActivity {

    private TextView tvProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        initTitle(R.drawable.ic_back, "星悦网络服务试用协议");

        tvProtocol = (TextView) findViewById(R.id.tvContent);
        // Lets the TextView scroll its own text when it runs past the view's height.
        tvProtocol.setMovementMethod(new ScrollingMovementMethod());
    }
}
