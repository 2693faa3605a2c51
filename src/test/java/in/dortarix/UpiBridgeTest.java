/*
 * Tests UPIBridge, built over a BridgeComponents with an empty JSON config and the activity. Its
 * answers are read from two recorders on those components: the callback invoker's calls, each a
 * pair of callback name and answer, and the JS callback's scripts. Some bridge methods answer at
 * once and others later, so waitFor polls, idling the main looper between sleeps, until a
 * condition holds. Cached session tokens are planted in the WORKSPACE_PREFERENCES shared
 * preferences to drive process down its plain and encrypted paths.
 */
package in.dortarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;

import in.dortarix.hyper.core.BridgeComponents;
import in.dortarix.hyperupi.UPIBridge;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpiBridgeTest {
  /**
   * JUnit builds a new test instance per test, so each test gets a fresh activity, components and
   * bridge.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final BridgeComponents components = new BridgeComponents(activity, new JSONObject(), activity);
  private final UPIBridge bridge = new UPIBridge(components);

  private static String decode(String base64) {
    return new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
  }

  private String answerFor(String callback) {
    // Returns the answer of the first recorded call for that callback name, or null if none was
    // recorded.
    for (String[] call : components.getCallbackInvoker().calls) {
      if (call[0].equals(callback)) return call[1];
    }
    return null;
  }

  private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
    // Gives up after 100 rounds of 50 ms, about five seconds, without failing; the assertion that
    // follows then reports the missing answer.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void deviceFactsAndConnection() {
    // Without ACCESS_NETWORK_STATE the connection check returns this code instead of a state.
    assertEquals("NETWORK_PERMISSION_DENIED", bridge.checkConnection());
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    assertFalse(bridge.checkConnection().equals("NETWORK_PERMISSION_DENIED"));

    // Device details come back as Base64-encoded JSON, so they are decoded before the model is
    // matched.
    assertTrue(decode(bridge.getDeviceDetails()).contains("\"model\":\"" + Build.MODEL + "\""));
    assertEquals("[]", decode(bridge.getSIMOperators()));
    assertFalse(bridge.isAirplaneModeOn());
    assertFalse(bridge.isSimActive(3));
    assertTrue(bridge.getContactList().contains("PERMISSION_DENIED"));
  }

  @Test
  public void secureKeyCallsAlwaysAnswerTheirCallback() {
    // Each secure-key call, whatever its outcome here, must record an answer under its own
    // callback name so the JS side is not left waiting.
    bridge.storeBiometricState("k1", "store");
    bridge.verifyBiometricState("k1", "verify");
    bridge.checkForSecureEnvironment("k1", "secure");
    bridge.deleteSecureKey("k1", "delete");
    for (String callback : new String[] {"store", "verify", "secure", "delete"}) {
      assertTrue(callback, answerFor(callback) != null);
    }
  }

  @Test
  public void clCallsGoThroughTheChosenAdapter() throws InterruptedException {
    assertTrue(bridge.checkCLLibrary());
    assertEquals("1.8", bridge.getCLVersion());
    bridge.isDeviceSupported("supported");
    // isDeviceSupported answers later and through a script rather than the invoker, so the test
    // waits for the first script.
    waitFor(() -> !components.getJsCallback().scripts.isEmpty());
    String script = components.getJsCallback().scripts.get(0);
    assertTrue(script.startsWith("window.callUICallback(\"supported\""));
    // Splitting on quotes puts the second quoted argument, the Base64 answer, at index 3, and that
    // answer must mention isDeviceRooted.
    assertTrue(decode(script.split("\"")[3]).contains("isDeviceRooted"));
  }

  @Test
  public void integrityTokenNeedsAPreparedProvider() {
    // Asking for a token before prepareIntegrityTokenProvider answers
    // INTEGRITY_TOKEN_PROVIDER_NULL, and a non-numeric project number answers
    // INVALID_CLOUD_PROJECT_NUMBER.
    bridge.requestIntegrityToken("hash", "token");
    assertTrue(answerFor("token").contains("INTEGRITY_TOKEN_PROVIDER_NULL"));
    bridge.prepareIntegrityTokenProvider("not-a-number", "prepare");
    assertTrue(answerFor("prepare").contains("INVALID_CLOUD_PROJECT_NUMBER"));
  }

  private static JSONObject sessionTokenRequest() throws Exception {
    return new JSONObject().put("requestId", "r-5").put("service", "in.dortarix.upi")
        .put("payload", new JSONObject().put("action", "upiGetSessionToken").put("customerId", "cust-1"));
  }

  @Test
  public void cachedPlainSessionTokenIsAnsweredAtOnce() throws Exception {
    // A plain cached response under GST_NATIVE_RESP is answered synchronously: answers is read
    // straight after process without waiting. The requestId is copied back, and the request's
    // payload is marked skipResponse.
    activity.getSharedPreferences(BridgeComponents.WORKSPACE_PREFERENCES, Context.MODE_PRIVATE).edit()
        .putString("GST_NATIVE_RESP", "{\"token\":\"plain-1\"}").commit();
    List<JSONObject> answers = new ArrayList<>();
    JSONObject request = sessionTokenRequest();
    bridge.process(request, json -> { answers.add(json); return Unit.INSTANCE; });
    assertEquals("plain-1", answers.get(0).getJSONObject("payload").getString("token"));
    assertEquals("r-5", answers.get(0).getString("requestId"));
    assertTrue(request.getJSONObject("payload").getBoolean("skipResponse"));
  }

  @Test
  public void cachedEncryptedSessionTokenIsDecryptedWithTheRequestHash() throws Exception {
    // The key password is the first 35 hex characters of SHA-256 over the bound device id followed
    // by the customer id, here "dev-9cust-1". The id is stored below as a JSON string with its
    // quotes, so the bridge must parse it.
    byte[] digest = MessageDigest.getInstance("SHA-256").digest("dev-9cust-1".getBytes(StandardCharsets.UTF_8));
    StringBuilder hex = new StringBuilder();
    for (byte b : digest) hex.append(String.format("%02x", b));
    String hash = hex.substring(0, 35);
    byte[] salt = new byte[16];
    byte[] iv = new byte[16];
    for (int i = 0; i < 16; i++) { salt[i] = (byte) i; iv[i] = (byte) (100 + i); }
    // PBKDF2 with HMAC-SHA256 runs 10000 rounds for a 256-bit key, which then drives AES-CBC. The
    // stored blob is the 16-byte salt, the 16-byte IV and the ciphertext, Base64 without line
    // wraps.
    byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        .generateSecret(new PBEKeySpec(hash.toCharArray(), salt, 10000, 256)).getEncoded();
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    byte[] body = cipher.doFinal("{\"token\":\"secret-2\"}".getBytes(StandardCharsets.UTF_8));
    byte[] blob = new byte[32 + body.length];
    System.arraycopy(salt, 0, blob, 0, 16);
    System.arraycopy(iv, 0, blob, 16, 16);
    System.arraycopy(body, 0, blob, 32, body.length);
    activity.getSharedPreferences(BridgeComponents.WORKSPACE_PREFERENCES, Context.MODE_PRIVATE).edit()
        .putString("BOUND_DEVICE_ID", "\"dev-9\"")
        .putString("GST_NATIVE_RESP_ENC", Base64.encodeToString(blob, Base64.NO_WRAP)).commit();

    List<JSONObject> answers = new ArrayList<>();
    bridge.process(sessionTokenRequest(), json -> { answers.add(json); return Unit.INSTANCE; });
    waitFor(() -> !answers.isEmpty());
    assertEquals("secret-2", answers.get(0).getJSONObject("payload").getString("token"));

    // A different bound device id changes the hash and so the derived key, and the answer must
    // then carry errorCode JP_001.
    activity.getSharedPreferences(BridgeComponents.WORKSPACE_PREFERENCES, Context.MODE_PRIVATE).edit()
        .putString("BOUND_DEVICE_ID", "\"other\"").commit();
    List<JSONObject> failed = new ArrayList<>();
    bridge.process(sessionTokenRequest(), json -> { failed.add(json); return Unit.INSTANCE; });
    waitFor(() -> !failed.isEmpty());
    assertEquals("JP_001", failed.get(0).getString("errorCode"));
  }
}
