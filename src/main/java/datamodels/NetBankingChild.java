/*
 * Plain bean for one bank entry: name, bank id and image path. Each is null until its setter runs,
 * since no constructor takes them.
 */
package datamodels;

public class NetBankingChild {

    private String name;
    private String bankId;
    private String image_Path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getImage_Path() {
        return image_Path;
    }

    public void setImage_Path(String image_Path) {
        this.image_Path = image_Path;
    }
}
