/*
 * Spring Data JPA repository for Terminal entities, mixing derived finders and counts with JPQL
 * counts, a bulk delete and an in-place update. A "terminal" cache keyed by resourceId sits in
 * front of findByResourceId. save, delete and updateTerminal each evict that key, so the next
 * lookup reloads from the database. delete also evicts the entity's specId from a "resourceSpec"
 * cache.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.Terminal;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.cache.annotation.Caching;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface TerminalRepository extends JpaRepository<Terminal, Serializable>,
        JpaSpecificationExecutor<Terminal> {

    public Terminal findByResourceIdAndDataStatus(String resourceId, String dataStatus);

    public Terminal findByTerminalSNAndIotAppTypeId(String terminalSN, Long appTypeId);

    public Terminal findByResourceIdAndResourceSecretAndDataStatus(String resourceId, String resourceSecret, String dataStatus);

    public List<Terminal> findByTerminalSNAndDataStatus(String terminalSN, String dataStatus);

    public List<Terminal> findByPositionId(Long positionId);

    public List<Terminal> findBySpecIdAndDataStatus(Long specId, String dataStatus);

    public List<Terminal> findByIotAppTypeId(Long iotAppTypeId);

    public Terminal findByResourceIdAndSpecId(String resourceId, Long specId);
    public Terminal findByResourceIdAndCustomerId(String resourceId, Long customerId);
    public List<Terminal> findBySpecIdAndCustomerIdAndResourceName(Long specId,Long customerId,String name);
    /**
     * Same match as the line above but excludes the row with the given resourceId, so an existing
     * terminal does not match itself.
     */
    public List<Terminal> findBySpecIdAndCustomerIdAndResourceNameAndResourceIdNot(Long specId,Long customerId,String name,String resourceId);
    public List<Terminal> findBySpecIdAndTerminalSN(Long specId, String terminalSN);
    public List<Terminal> findBySpecIdAndTerminalSNAndResourceIdNot(Long specId, String terminalSN, String resourceId);
    public List<Terminal> findBySpecIdAndResourceState(Long specId,Long state);

    public int countBySpecId(Long specId);
    public int countByResourceId(String resourceId);
    public int countBySpecIdAndResourceState(Long specId,Long state);
    /**
     * Counts terminals of the spec whose createDate is strictly later than the given date.
     */
    public int countBySpecIdAndCreateDateAfter(Long specId, Date date);

    public Terminal findByImei(String imei);

    /**
     * Cached under the resourceId argument, so repeat lookups skip the database until save, delete
     * or updateTerminal evicts that key.
     */
    @Cacheable(cacheNames = "terminal", key = "#p0")
    public Terminal findByResourceId(String resourceId);

    public List<Terminal> findByResourceIdIn(String[] ids);

    /**
     * Evicts the entry for the saved terminal's resourceId, so a later findByResourceId reads the
     * stored row instead of the earlier cached copy.
     */
    @Override
    @CacheEvict(value = "terminal", key = "#p0.resourceId")
    public <S extends Terminal> S save(S terminal);

    @Override
    @Caching(evict = {
            @CacheEvict(value = "terminal", key = "#p0.resourceId"),
            @CacheEvict(value = "resourceSpec", key = "#p0.specId")
    })
    public void delete(Terminal terminal);

    /**
     * Finds other terminals sharing this IMEI, leaving out the one with the given resourceId.
     */
    public List<Terminal> findByImeiAndResourceIdIsNot(String imei, String resourceId);

    @Query("SELECT COUNT(resourceId) FROM Terminal WHERE specId = ?1 AND resourceState= ?2")
    public int countBySpecIdAndResourceStateViaSQL(Long specId,Long state);

    @Query("SELECT COUNT(resourceId) FROM Terminal WHERE resourceState= ?1")
    public int countByResourceStateViaSQL(Long state);

    /**
     * The date argument is wrapped in % on both sides, so it matches as a substring anywhere in
     * createDate rather than by exact equality.
     */
    @Query("SELECT COUNT(resourceId) FROM Terminal WHERE specId = ?1 AND createDate like %?2%")
    public int countBySpecIdAndCreateDateViaSQL(Long specId, String date);

    @Query("SELECT COUNT(resourceId) FROM Terminal WHERE specId = ?1 ")
    public int countBySpecIdViaSQL(Long specId);

    /**
     * Deletes the listed terminals except any still referenced as resourceId in TerminalRelation.
     * For ids [A, B] where only A has a relation, only B is removed, in one bulk statement.
     */
    @Modifying
    @Transactional
    @Query("delete from Terminal where resourceId in (?1) and resourceId not in (select resourceId from TerminalRelation where resourceId in (?1))")
    public void deleteBatch(List<String> resourceIds);

    /**
     * Overwrites only the seven listed columns, read from the terminal argument through SpEL;
     * other fields of the row keep their stored values. Returns the updated row count, which is 0
     * when no terminal has that resourceId.
     */
    @Modifying
    @Transactional
    @CacheEvict(value = "terminal", key = "#p0.resourceId")
    @Query("UPDATE Terminal set resourceName= :#{#terminal.resourceName}, terminalSN= :#{#terminal.terminalSN}, specId=:#{#terminal.specId} ,positionId=:#{#terminal.positionId}  ,remarks=:#{#terminal.remarks} ,ip=:#{#terminal.ip} ,port=:#{#terminal.port} where resourceId = :#{#terminal.resourceId}")
    int updateTerminal( @Param("terminal") Terminal terminal);

    /**
     * Returns a single column, or null when no terminal has that resourceId.
     */
    @Query("SELECT resourceName FROM Terminal WHERE resourceId = ?1")
    public String findResourceNameById(String resourceId);

}
