/*
 * JPA entity linking two terminals through their resourceId strings, held as plain columns, under
 * a generated id.
 */
package com.ai.bss.terminal.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class TerminalRelation {

    @Id
    @GeneratedValue
    private Long terminalRelId;
    private String resourceId;
    private String relResourceId;

}
