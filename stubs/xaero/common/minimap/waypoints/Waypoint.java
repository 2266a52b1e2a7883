// Stand-in for Xaero's Minimap waypoint: a name, shown as its label.
package xaero.common.minimap.waypoints;

public class Waypoint {
    private final String name;

    public Waypoint(String name) {
        this.name = name;
    }

    public String getLocalizedName() {
        return name;
    }
}
