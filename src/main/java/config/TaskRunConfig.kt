/*
 * Declares TaskRunConfig as a class with no properties, constructor parameters or methods.
 */
package config

class TaskRunConfig
