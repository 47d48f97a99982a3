/*
 * Contract for inserting receiver actions and reading them by action type or by sender imei.
 */
package app.migration;

import java.util.List;

public interface ReceiverActionDao {
    void insert(ReceiverAction... actions);

    ReceiverAction getByActionType(int actionType);

    List<ReceiverAction> getBySenderImei(String imei);
}
