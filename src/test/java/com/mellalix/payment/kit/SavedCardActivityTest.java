package com.mellalix.payment.kit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import PWESharedPreferences.MerchentPaymentInfoHandler;
import adapters.CardsAdapter;
import datamodels.CardDataModel;
import datamodels.StaticDataModel;
import listeners.CvvListener;
import stubs.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedCardActivityTest {

    private MerchentPaymentInfoHandler session;

    @Before
    public void setUp() throws Exception {
        session = KitSession.start();
    }

    @After
    public void tearDown() throws Exception {
        KitSession.stopClocks();
    }

    @Test
    public void aRowReboundToAnotherCardStartsEmptyAndReportsOnlyThatCard() {
        session.setSavedCards("[{\"saved_card_id\":101,\"saved_card_number\":\"XXXX XXXX XXXX 1111\",\"card_type\":\"visa\"},"
                + "{\"saved_card_id\":102,\"saved_card_number\":\"XXXX XXXX XXXX 4444\",\"card_type\":\"mastercard\"}]");
        SavedCardActivity sc = KitSession.open(SavedCardActivity.class);
        RecyclerView cards = sc.findViewById(R.id.rvCards);
        CardsAdapter adapter = (CardsAdapter) cards.getAdapter();
        View row = KitSession.row(cards, 0);
        EditText cvv = row.findViewById(R.id.edit_cvv_number);
        CheckBox noCvv = row.findViewById(R.id.check_dont_have_cvv);
        cvv.setText("123");
        noCvv.setChecked(true);

        adapter.onBindViewHolder((CardsAdapter.CardsViewHolder) cards.getChildViewHolder(row), 1);
        assertFalse(noCvv.isChecked());
        assertEquals(View.VISIBLE, cvv.getVisibility());
        assertEquals("", cvv.getText().toString());

        final List<Integer> reported = new ArrayList<>();
        adapter.setSelectedCvvListener(new CvvListener() {
            @Override
            public void selectedCardDetails(CardDataModel card, String typed, int position, boolean isCvv) {
                reported.add(position);
            }

            @Override
            public void deleteCard(CardDataModel card, int position) {
            }
        });
        cvv.setText("456");
        assertEquals(Collections.singletonList(1), reported);
    }

    @Test
    public void givingUpAfterTwoFailedCancelRequestsStopsTheClock() throws Exception {
        session.setIsCReasonEabled(0);
        String gateway = StaticDataModel.REST_BASE_URL_TEST;
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        StaticDataModel.REST_BASE_URL_TEST = "http://127.0.0.1:" + closed.getLocalPort();
        closed.close();
        try {
            SavedCardActivity sc = KitSession.open(SavedCardActivity.class);
            sc.findViewById(R.id.button_cancel_trxn_sc).performClick();
            KitSession.confirm();
            StandIns.waitFor(() -> "Please retry ".equals(latestMessage()));
            KitSession.confirm();
            StandIns.waitFor(() -> "Please check your internet connection !".equals(latestMessage()));
            KitSession.confirm();
            assertTrue(sc.isFinishing());
            assertEquals("user_cancelled", KitSession.result(sc));

            long twoTicks = System.currentTimeMillis() + 2500;
            StandIns.waitFor(() -> System.currentTimeMillis() > twoTicks);
            assertTrue(KitSession.cancelled(sc.timerSession));
        } finally {
            StaticDataModel.REST_BASE_URL_TEST = gateway;
        }
    }

    private static String latestMessage() {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return String.valueOf(dialog.getMessage());
    }
}
