package datamodels;

/**
 * One row of the payment option list: its label, a local drawable, and its
 * StaticDataModel.PAYOPT_* code.
 */
public class PayMethodCommonListModel {

    /**
     * Holds the option label, such as "Credit Card", not a bank name.
     */
    public String bank_name;
    public int bank_img_id;
    /**
     * Read when the row is tapped to choose the screen to open.
     */
    public String pay_option_code;

    public PayMethodCommonListModel(String bank_name, int bank_img_id, String pay_option_code) {
        this.bank_name = bank_name;
        this.bank_img_id = bank_img_id;
        this.pay_option_code = pay_option_code;
    }
}
