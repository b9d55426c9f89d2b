/*
 * Write-only access: delete SmbTempletkeys rows by criteria, and insert a whole list in one call.
 */
package com.calnotor.ocm.smbus.dao.n;

import com.calnotor.ocm.smbus.entity.n.SmbTempletkeys;
import com.calnotor.ocm.smbus.entity.n.SmbTempletkeysCriteria;

import java.util.List;

public interface SmbTempletkeysMapper {
    int deleteByCriteria(SmbTempletkeysCriteria example);

    int insertBatch(List<SmbTempletkeys> record);
}
