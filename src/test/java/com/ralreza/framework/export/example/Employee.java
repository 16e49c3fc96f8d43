/*
 * Plain bean with six nullable fields, used as the data row in the export and import examples and
 * tests. Its getters and setters only read and write the fields. The tests compare toString output
 * as text, so changing its format changes what they expect.
 */
package com.ralreza.framework.export.example;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 示例与测试所用的员工对象
 */
public class Employee {

    private Long id;

    private String name;

    private Boolean manager;

    /**
     * Holds a number rather than a flag; in the export test, 1 becomes 是 while both 0 and 2 become
     * 否.
     */
    private Integer married;

    private Date joinDate;

    private BigDecimal rate;

    public Employee() {
    }

    public Employee(Long id, String name, Boolean manager, Integer married, Date joinDate, BigDecimal rate) {
        this.id = id;
        this.name = name;
        this.manager = manager;
        this.married = married;
        this.joinDate = joinDate;
        this.rate = rate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getManager() {
        return manager;
    }

    public void setManager(Boolean manager) {
        this.manager = manager;
    }

    public Integer getMarried() {
        return married;
    }

    public void setMarried(Integer married) {
        this.married = married;
    }

    public Date getJoinDate() {
        return joinDate;
    }

    public void setJoinDate(Date joinDate) {
        this.joinDate = joinDate;
    }

    public BigDecimal getRate() {
        return rate;
    }

    public void setRate(BigDecimal rate) {
        this.rate = rate;
    }

    @Override
    public String toString() {
        // %tF prints joinDate as year-month-day, for example 2021-03-01, and prints null when the
        // date is null, as the import tests expect for unset columns.
        return String.format("Employee{id=%s, name=%s, manager=%s, married=%s, joinDate=%tF, rate=%s}",
                id, name, manager, married, joinDate, rate);
    }
}
