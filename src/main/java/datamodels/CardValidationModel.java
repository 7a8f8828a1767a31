package datamodels;

/**
 * A card brand: the pattern a card number must match, its icon, and whether the Luhn check
 * applies.
 */
public class CardValidationModel {

    private String card_type;
    private String card_reg_exp;
    private int card_image;
    private boolean luhnFlag;

    /**
     * Every field is set here and only read afterwards, through the getters.
     */
    public CardValidationModel(String card_type, String card_reg_exp, int card_image, boolean luhnFlag) {
        this.card_type = card_type;
        this.card_reg_exp = card_reg_exp;
        this.card_image = card_image;
        this.luhnFlag = luhnFlag;
    }

    public String getCard_type() {
        return card_type;
    }

    public String getCard_reg_exp() {
        return card_reg_exp;
    }

    public int getCard_image() {
        return card_image;
    }

    /**
     * When false, a number that matches the pattern skips the Luhn check.
     */
    public boolean isLuhnFlag() {
        return luhnFlag;
    }
}
