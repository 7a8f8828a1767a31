package listeners;

import datamodels.CardDataModel;

public interface CvvListener {

    /**
     * is_cvv is false when the user ticked "no CVV"; cvv is then "".
     */
    void selectedCardDetails(CardDataModel card, String cvv, int position, boolean is_cvv);

    /**
     * Asks the host to delete the saved card shown at this adapter position.
     */
    void deleteCard(CardDataModel card, int position);
}
