package app.entity

class JobResultEntity
