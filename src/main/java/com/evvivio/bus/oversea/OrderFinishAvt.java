/*
 * Confirmation screen shown after a booking succeeds, offering two next steps: book again or view
 * orders. The integer extra "status", read at creation, decides where booking again leads. OVERSEA
 * opens OverSeaAvt and any other value opens PrivateCustomAvt. When the extra is absent it
 * defaults to OVERSEA, which is what happens when ReservateOverSeaAvt opens this screen.
 */
package com.evvivio.bus.oversea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvivio.bus.BaseActivity;
import com.evvivio.bus.R;
import com.evvivio.bus.more.PrivateCustomAvt;
import com.evvivio.bus.usercenter.MyOrderAvt;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class OrderFinishAvt extends BaseActivity {
    @ViewInject(R.id.continue_ticket)
    TextView continue_ticket;
    @ViewInject(R.id.read_ticket)
    TextView read_ticket;
    int status;
    final int OVERSEA = 1;
    final int PRIVATECUSTOM = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderfinish);
        ViewUtils.inject(this);
        showTopLeftBtn(0, 0);
        showTopTitle("定制确认");
        // Read once here, so continueTicket sees the value the screen was started with.
        status = getIntent().getIntExtra("status", OVERSEA);
    }

    @OnClick(R.id.continue_ticket)
    public void continueTicket(View v) {
        Intent intent;
        if (status == OVERSEA) {
            intent = new Intent(this, OverSeaAvt.class);
        } else {
            intent = new Intent(this, PrivateCustomAvt.class);
        }
        startActivity(intent);
        // Finishing drops this screen from the back stack behind the new booking screen;
        // read_ticket does not finish, so pressing back returns here.
        finish();
    }

    @OnClick(R.id.read_ticket)
    public void read_ticket(View v) {
        Intent intent = new Intent(this, MyOrderAvt.class);
        startActivity(intent);
    }
}
