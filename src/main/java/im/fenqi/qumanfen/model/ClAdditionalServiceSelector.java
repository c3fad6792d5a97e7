/*
 * Groups additional service packages by group id and keeps at most one package selected in each
 * group. The constructor adds each non-null package to its group's list and then trims any group
 * that arrives with several packages selected. select toggles a choice within one group. Both
 * change the selection flags on the package objects the caller passed in.
 */
package im.fenqi.qumanfen.model;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import im.fenqi.qumanfen.util.CommonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClAdditionalServiceSelector {

    // service packages grouped by group id; at most one per group is selected
    private final ArrayMap<Integer, List<ClAdditionalServicePackage>> mGroupMap = new ArrayMap<>();

    public ClAdditionalServiceSelector(List<ClAdditionalServicePackage> servicePackages) {

        if (!CommonUtils.isCollectionEmpty(servicePackages)) {
            for (ClAdditionalServicePackage servicePackage : servicePackages) {
                add(servicePackage);
            }
        }

        // Only groups with more than one selected package are changed, and then only the first
        // package in list order stays selected. For example, [A off, B on, C on] becomes [A on, B
        // off, C off]. Groups with zero or one selected package are left as they are.
        Iterator<Integer> iterator = mGroupMap.keySet().iterator();
        while (iterator.hasNext()) {
            List<ClAdditionalServicePackage> list = mGroupMap.get(iterator.next());

            int cnt = 0;
            for (ClAdditionalServicePackage item : list) {
                if (item.isSelect())
                    cnt++;
            }

            if (cnt > 1) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelect(i == 0);
                }
            }
        }
    }

    private void add(ClAdditionalServicePackage servicePackage) {
        if (servicePackage == null) {
            return;
        }

        // Packages with equal group ids share one list, and insertion order is kept within it.
        int groupId = servicePackage.getGroupId();
        if (mGroupMap.containsKey(groupId)) {
            List<ClAdditionalServicePackage> list = mGroupMap.get(groupId);
            list.add(servicePackage);
        } else {
            List<ClAdditionalServicePackage> list = new ArrayList<>();
            list.add(servicePackage);
            mGroupMap.put(groupId, list);
        }
    }

    /**
     * servicePackage must not be null, since it is read before any check. If the package is
     * already selected, the whole group is cleared. Otherwise each package whose id is non-empty
     * and equal to the given id becomes selected and all the rest are cleared. A package with an
     * empty id can therefore never be selected here. If the group is unknown, nothing changes.
     */
    public void select(ClAdditionalServicePackage servicePackage) {
        List<ClAdditionalServicePackage> list = mGroupMap.get(servicePackage.getGroupId());
        if (CommonUtils.isCollectionEmpty(list))
            return;

        if (servicePackage.isSelect()) {
            for (ClAdditionalServicePackage p : list) {
                p.setSelect(false);
            }
        } else {
            for (ClAdditionalServicePackage p : list) {
                p.setSelect(!TextUtils.isEmpty(p.getId()) && p.getId().equals(servicePackage.getId()));
            }
        }
    }
}
