/*
 * Keeps one Notify as JSON under the key "notifyInfo" through FileManager; saving removes the old
 * entry first, and loading always returns a Notify filled by its own Import.
 */
package ir.syrodex.retail.infrastructure;

import ir.syrodex.retail.model.Notify;

public class NotifyHelper {

    public static void SaveNotify(Notify notify) {
        RemoveNotifyInfo();
        FileManager.Write("notifyInfo", notify.getJson());
    }

    public static Notify LoadNotify() {

        String info = FileManager.Read("notifyInfo");
        Notify notify = new Notify();
        notify.Import(info);

        return notify;
    }

    public static void RemoveNotifyInfo() {
        FileManager.Remove("notifyInfo");
    }
}
