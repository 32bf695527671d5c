/* Stand-in for the framework's Holiday: a holiday on a day and month, of one year or (year null) of every year; table DIF.HOLIDAY. */
package pt.bratevex.dif.dem.managers.impl.model.data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.dif.model.utils.AbstractBeanAttributes;

@Entity
@Table(name = "HOLIDAY", schema = "DIF")
public class Holiday extends AbstractBeanAttributes {

    @Id
    @GeneratedValue
    @Column(name = "ID")
    private Long id;

    @Column(name = "NAME")
    private String name;

    @Column(name = "DAY")
    private Long day;

    @Column(name = "MONTH")
    private Long month;

    @Column(name = "YEAR")
    private Long year;

    /** Stored as 1 or 0, the values that the holiday calendar reads. */
    @Type(type = "numeric_boolean")
    @Column(name = "ACTIVE")
    private Boolean active;

    public static IDataSet<Holiday> getDataSetInstance() {
        return DIFRepositoryFactory.getDataSetInstance(Holiday.class);
    }

    public static Holiday getInstance(Long id) {
        return getInstance(Holiday.class, id);
    }

    public Long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDay(Long day) {
        this.day = day;
    }

    public void setMonth(Long month) {
        this.month = month;
    }

    public Long getYear() {
        return year;
    }

    public void setYear(Long year) {
        this.year = year;
    }

    public boolean isActive() {
        return Boolean.TRUE.equals(active);
    }

    public void setActive(Boolean active) {
        this.active = active;
    }
}
