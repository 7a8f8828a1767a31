/*
 * Holds one wallet or cash card entry: bank name, id, image path and a local image resource id.
 * All are set by the constructor but stay public and writable.
 */
package datamodels;

public class CashCardWalletDataModel {

    public String bank_name;
    public String cash_card_id;
    /**
     * Relative to StaticDataModel.IMAGES_BASE_URL.
     */
    public String cash_card_img_url;
    public int cash_card_img_id;

    public CashCardWalletDataModel(String bank_name, String cash_card_id, String cash_card_img_url, int cash_card_img_id) {
        this.bank_name = bank_name;
        this.cash_card_id = cash_card_id;
        this.cash_card_img_url = cash_card_img_url;
        this.cash_card_img_id = cash_card_img_id;
    }
}
