class Base
{
public:
	virtual int area();
};
