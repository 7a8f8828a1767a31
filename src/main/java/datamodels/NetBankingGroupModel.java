/*
 * Groups NetBankingChild entries under a name. getItems returns the very list given to setItems,
 * or null if none was set.
 */
package datamodels;

import java.util.ArrayList;

public class NetBankingGroupModel {

    private String name;
    private ArrayList<NetBankingChild> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<NetBankingChild> getItems() {
        return items;
    }

    public void setItems(ArrayList<NetBankingChild> items) {
        this.items = items;
    }
}
