package it.telnomex.rest.model.menu;

/**
 * One drawer item. action is what EdicolaContainer's onItemClick runs ("open.home",
 * "open.newspaper.<code>", "open.webview.<service>", ...). For "open.newspaper" items order is the
 * newspaper's position. id is null for the items that are screens of the drawer.
 */
public class MenuItem {

    private Integer id;

    private String title;

    private String action;

    private int order;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    public int getOrder() {
        return order;
    }
}
