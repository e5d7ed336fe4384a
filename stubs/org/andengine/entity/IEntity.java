// Stand-in for AndEngine's IEntity: what modifiers and their listeners see of an entity.
package org.andengine.entity;

public interface IEntity {
	float getX();

	void setX(float pX);

	void setY(float pY);
}
