package pt.bratevex.dif.presentation.views.jsp.taglibs.form;

import java.lang.reflect.Method;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.managers.impl.model.DIFRepositoryFactory;
import pt.bratevex.dif.exception.objects.ParameterException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.utils.AbstractBeanRelationsAttributes;
import pt.bratevex.dif.model.utils.BeanAttributesWrapperForPojo;

/**
 * The form's server side: merging what a form submitted into the stored bean.
 */
public class Form {

    /**
     * Loads the bean that a form edits: the stored record of the request's "id" parameter, or a new
     * bean when there is none.
     */
    public static <T> T loadBean(IDIFContext context, Class<T> beanClass)
            throws IllegalAccessException, DataSetException, InstantiationException {
        Object id = context.getRequest().getParameter("id");
        if (id == null || id.toString().isEmpty()) {
            try {
                return beanClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new InstantiationException("Cannot create " + beanClass.getName() + ": " + e);
            }
        }
        return DIFRepositoryFactory.getDataSetInstance(beanClass).get(id.toString());
    }

    /**
     * Copies onto the stored bean the attributes that the form submitted (the request's parameters
     * named as the bean's attributes), with the values of the form's bean.
     *
     * @return the stored bean, merged
     */
    public static <T> T mergeBean(T beanFromDB, T formBean, IDIFContext context, String formID,
            AbstractBeanRelationsAttributes.AbstractRelations... relations) throws ParameterException {
        BeanAttributesWrapperForPojo submitted = new BeanAttributesWrapperForPojo(formBean);
        for (Method setter : beanFromDB.getClass().getMethods()) {
            if (setter.getName().startsWith("set") && setter.getParameterCount() == 1) {
                String attribute = setter.getName().substring(3);
                if (context.getRequest().getParameters().containsKey(attribute.toLowerCase())) {
                    try {
                        setter.invoke(beanFromDB, submitted.getAttribute(attribute));
                    } catch (ReflectiveOperationException | IllegalArgumentException e) {
                        throw new ParameterException("Cannot set " + attribute + " of form " + formID, e);
                    }
                }
            }
        }
        return beanFromDB;
    }
}
