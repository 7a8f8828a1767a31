/*
 * Holds one bank entry: its name, a local image resource id, its bank id and an image path, all
 * public fields set together by the constructor.
 */
package datamodels;

public class DebitAtmPinBankModel {

    public String bank_name;
    public int bank_img_id;
    public String bank_id;
    /**
     * Relative to StaticDataModel.IMAGES_BASE_URL.
     */
    public String image_path;

    public DebitAtmPinBankModel(String bank_name, int bank_img_id, String bank_id, String image_path) {
        this.bank_name = bank_name;
        this.bank_img_id = bank_img_id;
        this.bank_id = bank_id;
        this.image_path = image_path;
    }
}
