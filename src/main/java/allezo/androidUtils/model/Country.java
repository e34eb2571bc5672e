/*
 * Holds two resource ids for one country: a string id for its name and a drawable id for its
 * image. The countries adapter reads both.
 */
package allezo.androidUtils.model;

public class Country {

    private int nameId;
    private int drawableId;

    public Country() {

    }

    public Country(int name, int drawableId) {
        nameId = name;
        this.drawableId = drawableId;
    }

    public int getNameId() {
        return nameId;
    }   

    public void setNameId(int name) {
        nameId = name;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setImage(int drawableId) {
        this.drawableId = drawableId;
    }
}
