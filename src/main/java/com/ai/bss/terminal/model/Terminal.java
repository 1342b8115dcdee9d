/*
 * JPA entity for a terminal keyed by a caller-assigned resourceId string, not a generated one;
 * Lombok @Data gives accessors plus equals and hashCode over every field, which the tests'
 * equality checks depend on.
 */
package com.ai.bss.terminal.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class Terminal {

    @Id
    private String resourceId;
    private String resourceName;
    private String resourceSecret;
    private String dataStatus;
    private String terminalSN;
    private String imei;
    private String remarks;
    private String ip;
    private String port;
    private Long iotAppTypeId;
    private Long positionId;
    private Long specId;
    private Long customerId;
    private Long resourceState;
    private Date createDate;

}
