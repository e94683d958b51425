package com.xs.jyxt;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class LoginActivityTest extends AppTestCase {

    @Test
    public void loginOpensTheMarketList() {
        SlidingActivity main = login();
        ListView list = (ListView) main.findViewById(R.id.main_ListView);
        assertEquals(4, list.getAdapter().getCount());
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.item_name);
        assertEquals("现货白银", name.getText().toString());
    }
}
