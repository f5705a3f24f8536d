/*
 * Single-method callback receiving a result string and an integer status.
 */
package logici.omagency.volley;

public interface VolleyCallback {
    void onSuccess(String result ,int status);
}
