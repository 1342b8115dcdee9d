/*
 * JPA entity for table terminal_group; its id is generated on save, and upGroupId is a plain
 * column rather than a mapped association.
 */
package com.ai.bss.terminal.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "terminal_group")
public class Group {

    @Id
    @GeneratedValue
    private Long groupId;
    private Long upGroupId;
    private String groupName;

}
