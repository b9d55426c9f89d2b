package com.calnotor.ocm.common.entity;

import com.calnotor.ocm.common.exception.ServiceException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Base of the entity beans: the enterprise column ent_id, the table named by @Document(collection)
 * and the field list that the storage maps to columns.
 */
public abstract class AbstractEntityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private static Validator validator;

	private long ent_id;

	public long getEnt_id() {
		return ent_id;
	}

	public void setEnt_id(Long ent_id) {
		this.ent_id = ent_id;
	}

	/** Checks the bean's javax.validation constraints; a violation throws 50005 naming the fields. */
	public void validateBean() {
		if (validator == null) {
			validator = Validation.buildDefaultValidatorFactory().getValidator();
		}
		Set<ConstraintViolation<AbstractEntityBean>> errs = validator.validate(this);
		if (!errs.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			for (ConstraintViolation<AbstractEntityBean> err : errs) {
				sb.append(err.getPropertyPath()).append(" ").append(err.getMessage()).append(";");
			}
			throw new ServiceException("50005", "{0} {1}", getClass().getSimpleName(), sb.toString());
		}
	}

	/** The table of an entity class: its @Document(collection). */
	public static String fetchAnnotationTableName(Class<?> cls) {
		Document doc = cls.getAnnotation(Document.class);
		return doc == null ? null : doc.collection();
	}

	/** Appends the names of the class's fields (its own first, then inherited ones), comma-separated. */
	public static void fetchAllDeclaredField(Class<?> cls, StringBuffer sb) {
		for (Field f : fetchFields(cls)) {
			if (sb.length() > 0) sb.append(",");
			sb.append(f.getName());
		}
	}

	/** Instance fields of the class and its superclasses, each name once (the subclass wins). */
	public static List<Field> fetchFields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		List<String> names = new ArrayList<String>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || names.contains(f.getName())) continue;
				names.add(f.getName());
				fields.add(f);
			}
		}
		return fields;
	}
}
