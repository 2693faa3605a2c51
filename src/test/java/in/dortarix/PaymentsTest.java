/*
 * Exercises how DortarixPaymentsServiceHolder handles service names. initiate prefixes the short
 * name with "in.dortarix." on the request it is given. An event raised before any merchant
 * callback exists is kept and delivered once a holder is built with a callback, and in that event
 * the prefix is removed. events therefore holds initiate_result at index 0, the process_result at
 * index 1 and the checkout answer at index 2.
 */
package in.dortarix;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import in.dortarix.payments.DortarixPaymentsCallbackAdapter;
import in.dortarix.payments.DortarixPaymentsCheckoutLite;
import in.dortarix.payments.DortarixPaymentsServiceHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
  @Test
  public void serviceNameIsPrefixedForTheSdkAndStrippedOnEventsQueuedUntilACallback() throws Exception {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    DortarixPaymentsServiceHolder holder = new DortarixPaymentsServiceHolder(activity, "client-1");
    JSONObject init = new JSONObject().put("service", "pay").put("requestId", "r-1");
    // initiate changes the caller's JSONObject in place, so init shows the prefixed name
    // afterwards.
    holder.initiate(init);
    assertEquals("in.dortarix.pay", init.getString("service"));
    assertEquals(Boolean.TRUE, holder.isInitialised());

    List<JSONObject> events = new ArrayList<>();
    DortarixPaymentsCallbackAdapter merchant = new DortarixPaymentsCallbackAdapter() {
      @Override public void onEvent(JSONObject payload) { events.add(payload); }
    };
    // Constructing this holder immediately delivers the earlier initiate_result, with its service
    // reduced to "pay".
    DortarixPaymentsServiceHolder listening = new DortarixPaymentsServiceHolder(activity, merchant, "client-1");
    assertEquals("initiate_result", events.get(0).getString("event"));
    assertEquals("pay", events.get(0).getString("service"));

    // A name that already carries the prefix comes back unchanged in process_result.
    listening.process(new JSONObject().put("service", "in.dortarix.pay").put("requestId", "r-2"));
    assertEquals("process_result", events.get(1).getString("event"));
    assertEquals("in.dortarix.pay", events.get(1).getString("service"));
    listening.terminate();

    // openPaymentPage answers through the same merchant callback and echoes the requestId.
    DortarixPaymentsCheckoutLite.openPaymentPage(activity, new JSONObject().put("requestId", "r-3"), merchant);
    assertEquals("r-3", events.get(2).getString("requestId"));
  }
}
