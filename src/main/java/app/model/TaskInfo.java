/*
 * Named record with an id and either a path or a string list; the list constructor stores the
 * given list itself and leaves path null.
 */
package app.model;

import java.util.ArrayList;

public class TaskInfo {
    public int id;
    public String name, path;
    public ArrayList<String> items = new ArrayList<>();

    public TaskInfo(String name, String path, int id) {
        this.name = name;
        this.id = id;
        this.path = path;
    }

    public TaskInfo(String name, ArrayList<String> items_, int id) {
        this.name = name;
        this.id = id;
        this.items = items_;
    }
}
