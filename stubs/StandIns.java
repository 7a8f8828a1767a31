// Wiring for the tests and the start command: starts the two server stand-ins on 127.0.0.1 and
// points the app (ApiUrl, its picture folders included) and the payment kit (StaticDataModel) at them.
package stubs;

import android.os.Looper;

import com.galretra.s3k.ApiUrl;

import java.util.function.BooleanSupplier;

import datamodels.StaticDataModel;

import static org.robolectric.Shadows.shadowOf;

public class StandIns {

    public static MembersServer members;
    public static PaymentGatewayServer gateway;

    public static void start() throws Exception {
        if (members == null) {
            members = MembersServer.start();
            gateway = PaymentGatewayServer.start();
        }
        gateway.setPaying(false);
        ApiUrl.BASE_URL = members.baseUrl();
        ApiUrl.BASE_URL_EVENT_INFO = members.url("Event_Images");
        ApiUrl.BASE_URL_TESTIMONIAL = members.url("Testimonial_Images");
        StaticDataModel.REST_BASE_URL = StaticDataModel.REST_BASE_URL_TEST = gateway.baseUrl();
        StaticDataModel.IMAGES_BASE_URL = StaticDataModel.IMAGES_BASE_URL_TEST = gateway.baseUrl();
    }

    /** Runs the main looper, where the stand-ins' replies are delivered, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the stand-in's answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
