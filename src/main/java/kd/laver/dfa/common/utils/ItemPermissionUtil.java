/*
 * Looks up a permission item by number in perm_permitem, then asks the platform whether the user
 * holds that item's id for the given entity under app "dfa". An unknown number returns false
 * without any permission check.
 */
package kd.laver.dfa.common.utils;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class ItemPermissionUtil {

	/**
	 * 是否有按钮的权限
	 * @param userId 用户id
	 * @param entityNum 业务对象标识
	 * @param permItemNumber 权限项编码
	 * @return 有权限返回true，权限项不存在或无权限返回false
	 */
	public static boolean checkIfHasPermission(Long userId, String entityNum, String permItemNumber) {
		DynamicObject item = BusinessDataServiceHelper.loadSingle("perm_permitem", new QFilter[] { new QFilter("number", "=", permItemNumber) });
		if (Objects.isNull(item)) {
			return false;
		}
		String id = item.getString("id");
		return PermissionServiceHelper.checkPermission(userId, "dfa", entityNum, id);
	}

}
