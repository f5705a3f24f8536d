/*
 * Holds four text values for a refund: its own id, a token id, a vehicle number and an amount,
 * each exposed through a getter and a setter.
 */
package logici.omagency.model;

/**
 * Fields have package access, so other classes in this package can also read and write them
 * directly, bypassing the setters.
 */
public class Refund_Model {
    String refund_id;
    String token_id;
    String vehicle_number;
    String amount;

    public Refund_Model(String refund_id, String token_id, String vehicle_number, String amount) {
        this.refund_id = refund_id;
        this.token_id = token_id;
        this.vehicle_number = vehicle_number;
        this.amount = amount;
    }

    public String getRefund_id() {
        return refund_id;
    }

    public void setRefund_id(String refund_id) {
        this.refund_id = refund_id;
    }

    public String getToken_id() {
        return token_id;
    }

    public void setToken_id(String token_id) {
        this.token_id = token_id;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
