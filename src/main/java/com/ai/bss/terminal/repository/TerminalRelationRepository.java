/*
 * Spring Data JPA repository for TerminalRelation rows, each linking a resourceId to a
 * relResourceId, with lookups, counts and deletes working from either side of that link.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.TerminalRelation;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface TerminalRelationRepository extends JpaRepository<TerminalRelation, Long> {

    void deleteByResourceId(String resourceId);

    void deleteByResourceIdIn(Iterable<String> resourceIds);

    List<TerminalRelation> findByResourceId(String resourceId);

    List<TerminalRelation> findByRelResourceId(String relResourceId);

    TerminalRelation findByTerminalRelId(Long terminalRelId);

    List<TerminalRelation> findTerminalRelationByTerminalRelIdIn(Long[] terminalRelIds);

    long countByResourceId(String resourceId);

    /**
     * Bulk JPQL delete keyed on the related side: removes every relation whose relResourceId is in
     * the list in one statement, without first loading the entities as the derived deleteBy
     * methods do.
     */
    @Modifying
    @Transactional
    @Query("delete from TerminalRelation where relResourceId in (?1) ")
    void deleteBatch(List<String> relResourceIds);

}
