/*
 * Spring Data JPA repository for Group entities, whose queries are derived from the method names;
 * the name lookups use LIKE, so callers must put any wildcards into the queryword themselves.
 */
package com.ai.bss.terminal.repository;

import com.ai.bss.terminal.model.Group;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface GroupRepository extends JpaRepository<Group, Serializable>, JpaSpecificationExecutor {
    List<Group> findByUpGroupId(Long upGroupId);
    List<Group> findByUpGroupIdAndAndGroupNameLike(Long upGroupId,String queryword);
    List<Group> findByGroupNameLike(String queryword);



}
