/*
 * Holds one row of the all-tokens list as four strings (token id, vehicle number, amount and
 * status), which the constructor sets and the getters return unchanged.
 */
package logici.omagency.model;

public class AllTokens_Model {
    String token_id;
    String vehicle_number;
    String amount;
    String status;

    public AllTokens_Model(String token_id, String vehicle_number, String amount, String status) {
        this.token_id = token_id;
        this.vehicle_number = vehicle_number;
        this.amount = amount;
        this.status = status;
    }

    public String getToken_id() {
        return token_id;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
