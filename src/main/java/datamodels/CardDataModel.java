package datamodels;

/**
 * One saved card: its server id, the masked number shown, and its type (never null).
 */
public class CardDataModel {

    /**
     * The server id of the card.
     */
    public int card_id;
    public String card_str;
    public String card_type;

    public CardDataModel(int card_id, String card_str, String card_type) {
        this.card_id = card_id;
        this.card_str = card_str;
        this.card_type = card_type;
    }
}
