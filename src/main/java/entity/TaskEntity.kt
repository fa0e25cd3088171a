/*
 * Declares TaskEntity as a class with no properties, constructor or methods.
 */
package entity

class TaskEntity
