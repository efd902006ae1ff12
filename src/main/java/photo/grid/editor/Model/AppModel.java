/*
 * Holds the text values for one row of data: app-listing fields (name, link, logo image, package)
 * and transaction fields (name, method, contact, amount, date, status). The adapters read these
 * through getters: MoreAppsAdapter and RecycleAdapter use the logo, and HistoryAdapter uses the
 * transaction fields. Every field is also public, so it can be set directly.
 */
package photo.grid.editor.Model;

import java.util.ArrayList;

/**
 * Besides its own fields, each instance is also an ArrayList that can hold further AppModel
 * objects.
 */
public class AppModel extends ArrayList<AppModel>
{
    /**
     * App-listing fields start as empty strings until a setter or direct assignment fills them.
     */
    public String appname = "";
    public String applink = "";
    public String logoimg = "";
    public String apppackage = "";
    /**
     * Transaction fields start out holding their own field name as text, so an unset field shows,
     * for example, "status" in a history row.
     */
    public String name = "name";
    public String method = "method";
    public String contact = "contact";
    public String amount = "amount";
    public String date = "date";
    public String status = "status";

    public String getApplink()
    {
        return applink;
    }

    public void setApppackage(String apppackage)
    {
        this.apppackage = apppackage;
    }

    public String getLogoimg()
    {
        return logoimg;
    }

    public void setAppname(String appname)
    {
        this.appname = appname;
    }
    public String getName()
    {
        return name;
    }

    public void setApplink(String applink)
    {
        this.applink = applink;
    }

    public String getMethod()
    {
        return method;
    }

    public void setLogoimg(String logoimg)
    {
        this.logoimg = logoimg;
    }

    public String getContact()
    {
        return contact;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAmount()
    {
        return amount;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getDate()
    {
        return date;
    }

    public void setContact(String contact)
    {
        this.contact = contact;
    }

    public String getStatus()
    {
        return status;
    }

    public void setAmount(String amount)
    {
        this.amount = amount;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
}
